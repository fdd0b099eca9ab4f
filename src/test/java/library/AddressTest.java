/*
 * Drives SetAddressActivity through Robolectric with the pickup point stored first, the way the
 * trip screen opens it. One test picks a nearby place from the list and then picks a typed
 * autocomplete suggestion, checking the requests the server received and the result handed back.
 * The other feeds an empty geocode reply straight into onApiResponse and checks the toast. result
 * flattens the result intent into one line so each case is checked by a single string comparison.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import library.utils.SessionPrefs;

/** Picking an address (J18) on the address screen, opened as the trip screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends StandInTest {

    /**
     * The pickup goes into SessionPrefs before the activity starts, because the nearby search is
     * centered on it; the extra "type" is 1.
     */
    static SetAddressActivity open() {
        new SessionPrefs(RuntimeEnvironment.getApplication()).setCurrentLocation(TripTest.PICKUP);
        return Robolectric.buildActivity(SetAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetAddressActivity.class).putExtra("type", 1)).setup().get();
    }

    /**
     * Fails unless the screen set RESULT_OK; a missing coordinate shows as 0.0.
     */
    static String result(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        return data.getStringExtra("type") + " | " + data.getStringExtra("address") + " | " + data.getStringExtra("place_id")
                + " | " + data.getStringExtra("name") + " | " + data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0);
    }

    @Test
    public void picksANearbyPlaceOrAGeocodedSuggestion() {
        SetAddressActivity near = open();
        ListView places = (ListView) near.findViewById(R.id.nearByListAddress);
        // The nearby search finishes asynchronously, so the looper runs until the list has an
        // adapter.
        idleUntil(() -> places.getAdapter() != null);
        assertEquals("{sensor=true, key=standin-key, location=-23.5503,-46.6339, radius=500}",
                String.valueOf(server.lastReceived("/maps/api/place/nearbysearch/json").params));
        // Without a layout the list makes no child views and visibleTexts would find nothing.
        places.layout(0, 0, 1000, 2000);
        // Each place is a name row followed by its address row, so the second place starts at
        // index 2.
        assertEquals(List.of("Praça da Sé", "Praça da Sé, s/n - Sé, São Paulo", "Caixa Cultural", "Praça da Sé, 111 - Sé, São Paulo"),
                visibleTexts(places).subList(0, 4));
        // Position 1 is the second place, Caixa Cultural, whose own place id and coordinates come
        // back.
        places.performItemClick(null, 1, 1);
        assertEquals("near | Praça da Sé, 111 - Sé, São Paulo | place-caixa | Caixa Cultural | -23.5497,-46.6329", result(near));

        SetAddressActivity typed = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the places client connects
        AutoCompleteTextView input = (AutoCompleteTextView) typed.findViewById(R.id.etPopupAddress);
        input.setText("masp");
        input.setListSelection(0);
        input.performCompletion();
        // The geocode reply is what ends the screen, so the test waits for it to finish.
        idleUntil(typed::isFinishing);
        // The full suggestion text is geocoded, not the typed "masp".
        assertEquals("MASP, Avenida Paulista, 1578 - Bela Vista, São Paulo",
                server.lastReceived("/maps/api/geocode/json").params.get("address"));
        // Name is empty for a typed address; the latitude and longitude come from the geocode
        // reply.
        assertEquals("auto | MASP, Avenida Paulista, 1578 - Bela Vista, São Paulo | place-masp |  | -23.5614,-46.6559", result(typed));
    }

    /** A geocode answer without a result keeps the screen open with the toast. */
    @Test
    public void anAddressWithoutLocationShowsTheToast() {
        SetAddressActivity screen = open();
        // The request code 77 is arbitrary; what matters is that the empty results list leaves no
        // position.
        screen.onApiResponse("{\"results\":[],\"status\":\"ZERO_RESULTS\"}", 77);
        assertEquals("Could not find that address on the map.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
