package se.welriro;

import android.content.Context;
import android.support.v4.app.Fragment;

import se.welriro.data.Newspaper;

/**
 * A newspaper list that reports to the activity it is attached to.
 */
public abstract class AbstractNewspaperFragment extends Fragment {

	public interface Callbacks {
		void onItemSelected(Newspaper newspaper, boolean isFavorite);

		void syncAtStart();
	}

	protected Callbacks mCallbacks;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		mCallbacks = (Callbacks) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
