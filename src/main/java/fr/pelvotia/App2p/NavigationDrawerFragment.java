package fr.pelvotia.App2p;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side drawer of the main screen (the navigation_drawer fragment of layout main). The main
 * activity implements no drawer callbacks, so the drawer is a plain panel with no actions.
 */
public class NavigationDrawerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View drawer = new View(getActivity());
		drawer.setBackgroundResource(R.color.dark3);
		return drawer;
	}

	// Joins the fragment to the DrawerLayout that holds it; the drawer starts closed.
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		drawerLayout.closeDrawer(getActivity().findViewById(fragmentId));
	}
}
