/*
 * Plain holder of four strings, all null until set, with no checks or formatting.
 */
package library.helpers;

/**
 * A street address as the postal-code lookup gives it.
 */
public class Address {

    private String street;
    private String neighborhood;
    private String city;
    private String state;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
