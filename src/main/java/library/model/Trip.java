/*
 * Carries one trip of the rider's list between Android components as a Parcelable.
 * ApiClient.parseTrips fills it from the reply's "trips" array. writeToParcel and the Parcel
 * constructor flatten and rebuild its six fields in one fixed order.
 */
package library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the rider's ride requests as the trips list gives it; type "future" is a scheduled one.
 */
public class Trip implements Parcelable {

    /**
     * Read with optInt, so it is 0 when an item has no "request_id".
     */
    private int requestId;
    private String type;
    /**
     * Date and total are kept as the reply's text, and nothing here parses them.
     */
    private String date;
    private String sourceAddress;
    private String destinationAddress;
    private String total;

    public Trip() {
    }

    /**
     * Reads back in the order writeToParcel writes. A field added to one must be added at the same
     * place in the other.
     */
    protected Trip(Parcel in) {
        requestId = in.readInt();
        type = in.readString();
        date = in.readString();
        sourceAddress = in.readString();
        destinationAddress = in.readString();
        total = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestId);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(sourceAddress);
        dest.writeString(destinationAddress);
        dest.writeString(total);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this CREATOR to rebuild Trip objects and arrays.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
