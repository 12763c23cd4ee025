/*
 * Parcelable holder for an HLS profile name and its stream path, so the pair can travel in Intents
 * and Bundles. writeToParcel writes the name first and then the path, and CREATOR reads them back
 * in that same order through the setters. A new field has to be added at the same position on both
 * sides, or the values shift.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class HLSDefinitionInfo implements Parcelable {
    private String mHLSProfileName;
    private String mHLSPath;

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mHLSProfileName);
        parcel.writeString(mHLSPath);
    }

    public static final Parcelable.Creator<HLSDefinitionInfo> CREATOR = new Parcelable.Creator<HLSDefinitionInfo>() {
        public HLSDefinitionInfo createFromParcel(Parcel in) {
            HLSDefinitionInfo hlsDefinitionInfo  =   new HLSDefinitionInfo();
            hlsDefinitionInfo.setHLSProfileName(in.readString());
            hlsDefinitionInfo.setHLSPath(in.readString());

            return hlsDefinitionInfo;
        }

        public HLSDefinitionInfo[] newArray(int size) {
            // Required by Parcelable.Creator for arrays. The slots start out null.
            return new HLSDefinitionInfo[size];
        }
    };

    public   String getHLSProfileName(){
        return mHLSProfileName;
    }

    public  String getHLSPath(){
        return mHLSPath;
    }

    public void setHLSProfileName(String hlsProfileName) {
        mHLSProfileName =  hlsProfileName;
    }

    public void setHLSPath(String hlsPath) {
        mHLSPath =  hlsPath;
    }
}
