/*
 * A Parcelable record of one item: URL, title, company name, the mIsVMContent flag and a number.
 * The parcel format is positional. writeToParcel and readFromParcel must keep the same field order
 * (url, title, no, company, flag), and CREATOR rebuilds each instance through the Parcel
 * constructor.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public class NxbInfo implements Parcelable{
	private String mUrl;
    private String mTitle;
    private String mConpanyName;
    private int mIsVMContent;
    /**
     * Carried through parcels, but nothing here reads it; only the constructors set it.
     */
    private int mNo;

    public String getmConpanyName() {
		return mConpanyName;
	}

	public void setmConpanyName(String mConpanyName) {
		this.mConpanyName = mConpanyName;
	}

	public int getmIsVMContent() {
		return mIsVMContent;
	}

	public void setmIsVMContent(int mIsVMContent) {
		this.mIsVMContent = mIsVMContent;
	}

	public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
    
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Leaves every other field null or 0 until the setters fill it.
     */
    public NxbInfo(int no) {
        mNo = no;
    }
    
    public NxbInfo(int no,String url, String title,String companyname,int isvm) {
        this.mNo = no;
        this.mUrl = url;
        this.mTitle = title;
        this.mConpanyName = companyname;
        this.mIsVMContent = isvm;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror readFromParcel exactly; swapping two writes makes the reader take a string
		// slot as an int.
		dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeInt(mNo);
        dest.writeString(mConpanyName);
        dest.writeInt(mIsVMContent);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public NxbInfo createFromParcel(Parcel in) {
			return new NxbInfo(in);
		}

		public NxbInfo[] newArray(int size) {
			return new NxbInfo[size];
		}
	};
	
	private void readFromParcel(Parcel in) {
		mUrl = in.readString();
		mTitle = in.readString();
		mNo = in.readInt();
		mConpanyName = in.readString();
		mIsVMContent = in.readInt();
	} 
	
	public NxbInfo(Parcel in) {
		readFromParcel(in);
	}
	
}
