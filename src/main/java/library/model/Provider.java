/*
 * Carries a ride request's driver, their car, rating and position, and the trip's bill between
 * Android components as a Parcelable. ApiClient.parseProvider builds it from a status reply.
 * writeToParcel and the Parcel constructor flatten and rebuild it field by field, with the Bill
 * nested as a Serializable. Both must list the fields in the same order and with the same types,
 * because a Parcel stores no field names.
 */
package library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver of a ride request, where they are, and the request's bill once there is one.
 */
public class Provider implements Parcelable {

    private String firstName;
    private String lastName;
    private String phone;
    private String image;
    private String carModel;
    private String carNumber;
    /**
     * Rating and position default to 0 when parseProvider finds no value, so a position of 0,0 can
     * mean that no position was given.
     */
    private double rating;
    private double latitude;
    private double longitude;
    private double bearing;
    /**
     * Read with optInt, so it is 0 when the reply gives no type.
     */
    private int type;
    /**
     * parseProvider leaves time and distance unset, so they stay null until a caller sets them.
     */
    private String time;
    private String distance;
    private Bill bill;

    public Provider() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A new field must be
     * added at the same place in both, or every later field reads the wrong bytes.
     */
    protected Provider(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        image = in.readString();
        carModel = in.readString();
        carNumber = in.readString();
        rating = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        bearing = in.readDouble();
        type = in.readInt();
        time = in.readString();
        distance = in.readString();
        // A null bill comes back as null, because writeSerializable writes a null marker for it.
        bill = (Bill) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(image);
        dest.writeString(carModel);
        dest.writeString(carNumber);
        dest.writeDouble(rating);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(bearing);
        dest.writeInt(type);
        dest.writeString(time);
        dest.writeString(distance);
        dest.writeSerializable(bill);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /** The vehicle type, an id of the metadata's types (NearbyProvider.getId). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Trip time text for the bill screen. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Trip distance text for the bill screen. */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }
}
