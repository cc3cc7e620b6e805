/*
 * Fills the help pane with three icon, title and description sections and wires the about and
 * log-out buttons. onActivityCreated stores the application context, and logOut relies on it.
 * Logging out clears the HTTP ETag cache, the manager preferences, the local database, the stored
 * push id and the saved auth. It then opens the start screen and finishes the current activity.
 */
package com.lanvavik.rando.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.rando.R;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;
import com.lanvavik.rando.api.EtagCache;
import com.lanvavik.rando.debug.AuthStore;
import com.lanvavik.rando.start.StartActivity;

/**
 * Fragment to display the contents of the help viewpager pane.
 */
public class HelpFragment extends PageFragment {

	/** Application context. */
	Context context;

	/** Log out: clear local data and return to the start screen. */
	static void logOut(HelpFragment fragment) {
		// The logout runnable runs on its own thread, and the local clearing below does not wait
		// for it.
		new Thread(new LogoutRunnable(fragment)).start();
		EtagCache.clear(fragment.context);
		RandoManager.clearPreferences(fragment.context);
		RandoDatabase.getInstance(fragment.context).clearAll();
		// commit writes synchronously, so the push id is gone before the start screen opens.
		PreferenceManager.getDefaultSharedPreferences(fragment.context).edit()
				.remove("push_id").commit();
		AuthStore.clearAuth(fragment.context);
		// The start screen is opened before the current activity is finished, so back does not
		// return to the logged-out overview.
		fragment.startActivity(new Intent(fragment.context, StartActivity.class));
		fragment.getActivity().finish();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stored for logOut, which reads fragment.context; logOut needs this method to have run
		// first.
		context = getActivity().getApplicationContext();

		((ImageView) getView().findViewById(R.id.help_layout_take)
				.findViewById(R.id.help_section_imageview_icon))
				.setImageResource(R.drawable.help_ic_take);
		((TextView) getView().findViewById(R.id.help_layout_take)
				.findViewById(R.id.help_section_textview_title))
				.setText(R.string.help_take_title);
		((TextView) getView().findViewById(R.id.help_layout_take)
				.findViewById(R.id.help_section_textview_description))
				.setText(R.string.help_take_description);

		((ImageView) getView().findViewById(R.id.help_layout_location)
				.findViewById(R.id.help_section_imageview_icon))
				.setImageResource(R.drawable.help_ic_location);
		((TextView) getView().findViewById(R.id.help_layout_location)
				.findViewById(R.id.help_section_textview_title))
				.setText(R.string.help_location_title);
		((TextView) getView().findViewById(R.id.help_layout_location)
				.findViewById(R.id.help_section_textview_description))
				.setText(R.string.help_location_description);

		((ImageView) getView().findViewById(R.id.help_layout_options)
				.findViewById(R.id.help_section_imageview_icon))
				.setImageResource(R.drawable.help_ic_options);
		((TextView) getView().findViewById(R.id.help_layout_options)
				.findViewById(R.id.help_section_textview_title))
				.setText(R.string.help_options_title);
		((TextView) getView().findViewById(R.id.help_layout_options)
				.findViewById(R.id.help_section_textview_description))
				.setText(R.string.help_options_description);

		// Both listeners hold this fragment, and the log-out one goes through logOut.
		getView().findViewById(R.id.help_button_about)
				.setOnClickListener(new AboutClickListener(this));
		// Log out is handled by LogoutClickListener.
		getView().findViewById(R.id.help_button_log_out)
				.setOnClickListener(new LogoutClickListener(this));

	}
	
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with no parent, so the root keeps the layout's own size and is not attached here.
      return inflater.inflate(R.layout.help, null);
   }

}
