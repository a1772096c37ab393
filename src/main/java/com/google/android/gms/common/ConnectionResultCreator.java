/*
 * Converts ConnectionResult to and from the SafeParcel format. writeToParcel writes four numbered
 * fields inside an object header whose size is filled in at the end. createConnectionResult reads
 * fields in any order up to the end offset from validateObjectHeader, skips ids it does not know,
 * and fails if it reads past that end. The Parcelable.Creator methods only delegate to these typed
 * methods.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ConnectionResultCreator
    implements Parcelable.Creator
{

    public ConnectionResultCreator()
    {
    }

    static void writeToParcel(ConnectionResult connectionResult, Parcel parcel, int flags)
    {
        // Records where the header starts so finishObjectHeader can fill in the written length.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, connectionResult.zza);
        SafeParcelWriter.writeInt(parcel, 2, connectionResult.getErrorCode());
        // With the final false, a null resolution or message writes no field, and the reader then
        // keeps its default of null.
        SafeParcelWriter.writeParcelable(parcel, 3, connectionResult.getResolution(), flags, false);
        SafeParcelWriter.writeString(parcel, 4, connectionResult.getErrorMessage(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    public ConnectionResult createConnectionResult(Parcel parcel)
    {
        // These defaults, 0, 0, null and null, remain for any field absent from the parcel.
        int errorCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        PendingIntent resolution = null;
        String message = null;
        do
        {
            // Each pass reads one field header while the position is still before the object's end
            // offset.
            if (parcel.dataPosition() < end)
            {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header))
                {
                default:
                    // Unknown ids are skipped using their encoded size, so a parcel carrying extra
                    // fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;

                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;

                case 2:
                    errorCode = SafeParcelReader.readInt(parcel, header);
                    break;

                case 3:
                    resolution = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;

                case 4:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                }
                continue;
            }
            // Landing past the end means the last field ran beyond the declared object size, which
            // is rejected with ParseException.
            if (parcel.dataPosition() != end)
            {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
            }
            // Construction happens only after every field up to the end has been consumed.
            return new ConnectionResult(versionCode, errorCode, resolution, message);
        } while (true);
    }

    public ConnectionResult[] newConnectionResultArray(int size)
    {
        // Returns an array filled with nulls, as Parcelable.Creator requires.
        return new ConnectionResult[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createConnectionResult(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newConnectionResultArray(size);
    }
}
