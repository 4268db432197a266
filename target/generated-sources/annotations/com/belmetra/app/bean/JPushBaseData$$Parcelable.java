
package com.belmetra.app.bean;

import android.os.Parcelable;
import android.os.Parcelable.Creator;
import org.parceler.Generated;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@Generated("org.parceler.ParcelAnnotationProcessor")
@SuppressWarnings({
    "unchecked",
    "deprecation"
})
public class JPushBaseData$$Parcelable
    implements Parcelable, ParcelWrapper<com.belmetra.app.bean.JPushBaseData>
{

    private com.belmetra.app.bean.JPushBaseData jPushBaseData$$0;
    @SuppressWarnings("UnusedDeclaration")
    public final static Creator<JPushBaseData$$Parcelable>CREATOR = new Creator<JPushBaseData$$Parcelable>() {


        @Override
        public JPushBaseData$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new JPushBaseData$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public JPushBaseData$$Parcelable[] newArray(int size) {
            return new JPushBaseData$$Parcelable[size] ;
        }

    }
    ;

    public JPushBaseData$$Parcelable(com.belmetra.app.bean.JPushBaseData jPushBaseData$$2) {
        jPushBaseData$$0 = jPushBaseData$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(jPushBaseData$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.belmetra.app.bean.JPushBaseData jPushBaseData$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(jPushBaseData$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(jPushBaseData$$1));
            parcel$$1 .writeInt(jPushBaseData$$1 .appId);
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public com.belmetra.app.bean.JPushBaseData getParcel() {
        return jPushBaseData$$0;
    }

    public static com.belmetra.app.bean.JPushBaseData read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(identity$$1);
        } else {
            com.belmetra.app.bean.JPushBaseData jPushBaseData$$4;
            int reservation$$0 = identityMap$$1 .reserve();
            jPushBaseData$$4 = new com.belmetra.app.bean.JPushBaseData();
            identityMap$$1 .put(reservation$$0, jPushBaseData$$4);
            jPushBaseData$$4 .appId = parcel$$3 .readInt();
            com.belmetra.app.bean.JPushBaseData jPushBaseData$$3 = jPushBaseData$$4;
            identityMap$$1 .put(identity$$1, jPushBaseData$$3);
            return jPushBaseData$$3;
        }
    }

}
