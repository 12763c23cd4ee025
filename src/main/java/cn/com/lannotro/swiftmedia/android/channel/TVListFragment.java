/*
 * Shows only TV products, by overriding getDataList to keep the parent's products whose category
 * equals CATEGORY_TV, in their original order.
 */
package cn.com.lannotro.swiftmedia.android.channel;

import cn.com.lannotro.swiftmedia.android.category.MediaCategory;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

public class TVListFragment extends AbstractMediaListFragment {

    /**
     * Separate from the base class's private list of the same name; it is rebuilt on every
     * getDataList call.
     */
    private ArrayList<Product> mDataList;
    
    public TVListFragment(){
        super();
    }
    
    
    @Override
    public ArrayList<Product> getDataList(){
        List<Product> dataList =  super.getDataList();
        
        // A null or empty source returns null, which the base class treats as no update, so the
        // grid keeps its previous items.
        if(dataList == null || (dataList != null && dataList.size() <= 0))
            return null;
        
        int loop = dataList.size();
        mDataList = new ArrayList<Product>(loop);
        for(int i = 0 ; i < loop; i++){
            Product product = dataList.get(i);
            if(product.getCategory() == MediaCategory.CATEGORY_TV){
                mDataList.add(product);
            }
            
        }
        
        return mDataList;
    }
    
}
