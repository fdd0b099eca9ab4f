/*
 * Holds static lists shared by every screen. They stay null until something assigns them and last
 * as long as the process.
 */
package library;

import java.util.ArrayList;

import library.model.MenuDescription;
import library.model.NearbyProvider;

/**
 * What the start-up requests bring for the whole app: the drawer menu and the vehicle types.
 */
public class MainActivity {

    public static ArrayList<MenuDescription> menuItems;
    public static ArrayList<NearbyProvider> nearbyProviders;
}
