package library;

import android.os.Bundle;

import com.br.viabee.R;

/**
 * The history entry of the drawer. It is started with nothing to show; it names the screen where
 * the trips are listed. The menu button carries the back icon.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setActionBarTitle(getString(R.string.screen_history_title));
        setActionMenuIcon(R.drawable.back);
    }
}
