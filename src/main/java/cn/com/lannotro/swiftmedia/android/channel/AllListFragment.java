/*
 * Shows the parent fragment's product list unfiltered, using only behaviour inherited from
 * AbstractMediaListFragment.
 */
package cn.com.lannotro.swiftmedia.android.channel;

public class AllListFragment extends AbstractMediaListFragment {
    
    public AllListFragment(){
        super();
        
    }
    
}
