/*
 * Hosts the search screen: a text field with clear and search buttons above a container that shows
 * either the local search history or a search result fragment. Typing toggles the clear button,
 * and emptying the field swaps the history back in. Submitting through the button or the
 * keyboard's search action calls startSearch, which records the key in the search history provider
 * and replaces the container with a result fragment. mCurrentSearchKey blocks a repeat search for
 * the same key until the field is emptied. showContent and getFragment separately switch fragments
 * in main_container, finding them by tags that MainConfiguration supplies.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.MainConfiguration;
import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import ph.com.smart.viewstream.R;

public class SearchFragmentActivity extends FragmentActivity {

	private static final String SEARCH_RESULT_FRAGMENT = "search_result_fragment";

	/**
	 * Only the fragments added in setUI and in the focus listener carry this tag, and the focus
	 * listener finds the history fragment by it.
	 */
	private static final String LOCAL_HISTORY_FRAGMENT = "local_history_fragment";

	private static final String TAG = "SearchFragmentActivity";

	/**
	 * The fragment showContent last made visible in main_container; null until its first call.
	 */
	private Fragment mCurrentFragment = null;

	/**
	 * Fragment Manage
	 */
	private FragmentManager mFragmentManager;

	private EditText mSearchEditTextView;

	/**
	 * The key of the last search started; starts empty and is reset when the field is emptied.
	 */
	private String mCurrentSearchKey = "";

	private View mClearView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setUI, which looks up views in this layout.
		setContentView(R.layout.search);
		mFragmentManager = getSupportFragmentManager();
		setUI();
	}

	public void setUI() {
		View backView = findViewById(R.id.back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The history list is what the screen shows before anything is typed.
		mFragmentManager
				.beginTransaction()
				.replace(R.id.container, new LocalSearchHistoryFragment(),
						LOCAL_HISTORY_FRAGMENT).commit();

		mClearView = findViewById(R.id.clear);
		mClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides this button and puts the
				// history fragment back.
				mSearchEditTextView.setText("");
			}
		});

		mSearchEditTextView = (EditText) findViewById(R.id.search_edit);
		mSearchEditTextView.setOnEditorActionListener(onEditorActionListener);
		mSearchEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean b) {

				Log.i(TAG, "onFocusChange b:" + b);
				String editContent = mSearchEditTextView.getText().toString();
				// A non-empty field means results for it are shown, so the container is left
				// alone.
				if (!TextUtils.isEmpty(editContent)) {
					// Search Result is showing
					return;
				}

				// History Fragment
				Fragment fragment = mFragmentManager
						.findFragmentByTag(LOCAL_HISTORY_FRAGMENT);
				// With no tagged history fragment present, a new one replaces whatever the
				// container holds; an existing one is just made visible.
				if (fragment == null) {
					mFragmentManager
							.beginTransaction()
							.replace(R.id.container,
									new LocalSearchHistoryFragment(),
									LOCAL_HISTORY_FRAGMENT).commit();
				} else {
					mFragmentManager.beginTransaction().show(fragment).commit();
				}
			}
		});
		mSearchEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String key = mSearchEditTextView.getText().toString();
				// The visibility checks make each switch run once per transition: typing "a" then
				// "ab" shows the button on "a" and does nothing on "ab".
				if (!TextUtils.isEmpty(key)
						&& mClearView.getVisibility() != View.VISIBLE) {
					mClearView.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(key)
						&& mClearView.getVisibility() != View.INVISIBLE) {
					// Reached only when the field has just become empty while the button was not
					// yet invisible.
					mClearView.setVisibility(View.INVISIBLE);
					mFragmentManager
							.beginTransaction()
							.replace(R.id.container,
									new LocalSearchHistoryFragment()).commit();
					// Clearing the remembered key lets the same word be searched again after the
					// field was emptied.
					mCurrentSearchKey = "";
				}
			}
		});

		// "Search" button
		findViewById(R.id.search_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String key = mSearchEditTextView.getText().toString();
						if (TextUtils.isEmpty(key)) {
							Toast.makeText(
									SearchFragmentActivity.this,
									R.string.search_key_empty,
									Toast.LENGTH_SHORT).show();
						} else if (!key.equals(mCurrentSearchKey)) {
							// Reached only for a non-empty key that differs from the last one
							// searched, so pressing search twice for the same word neither updates
							// history nor reloads results.
							mCurrentSearchKey = key;
							startSearch(mCurrentSearchKey, true);
						}
					}
				});
	}

	/**
	 * Action after pressing the Search key on the soft keyboard
	 */

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		// Only IME_ACTION_SEARCH does anything, with the same empty and repeat checks as the
		// search button; every action returns true, so the editor treats all of them as handled.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_NULL:
				break;

			case EditorInfo.IME_ACTION_DONE:
				break;

			case EditorInfo.IME_ACTION_GO:
				break;

			case EditorInfo.IME_ACTION_NEXT:
				break;

			case EditorInfo.IME_ACTION_SEARCH:
				String key = mSearchEditTextView.getText().toString();
				if (TextUtils.isEmpty(key)) {
					Toast.makeText(SearchFragmentActivity.this,
							R.string.search_key_empty, Toast.LENGTH_SHORT)
							.show();
				} else if (!key.equals(mCurrentSearchKey)) {
					mCurrentSearchKey = key;
					startSearch(mCurrentSearchKey, true);
				}
				break;

			case EditorInfo.IME_ACTION_SEND:
				break;

			case EditorInfo.IME_ACTION_PREVIOUS:
				break;
			default:
				break;
			}

			return true;
		}
	};

	/**
	 * Does nothing when Utils.checkNetwork reports no network. With newInput true, an existing
	 * history row for the key only gets its time refreshed, and a new row is inserted when none
	 * matched. With newInput false, the key is written into the field and no row is inserted.
	 */
	public void startSearch(String key, boolean newInput) {
		// Check Network

		if (Utils.checkNetwork(this)) {
			// add into local db
			StringBuilder stringBuilder = new StringBuilder();
			// Builds "search_name = ?", so the key is passed as a bound argument rather than
			// placed in the SQL text.
			stringBuilder.append("search_name").append(" = ?");
			String where = stringBuilder.toString();
			ContentValues contentValues = new ContentValues();
			contentValues.put("search_name", key);
			contentValues.put("search_time", System.currentTimeMillis());
			int updateCount = getContentResolver().update(
					SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI,
					contentValues, where, new String[] { key });

			if (newInput) {
				if (updateCount == 0) {
					getContentResolver()
							.insert(SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI,
									contentValues);
				}
			} else {
				// Setting the text fires afterTextChanged; with non-empty text that only shows the
				// clear button, so the result fragment below still replaces the container.
				mSearchEditTextView.setText(key);
			}

			// Replace Result Container with Search Result Fragment
			Fragment searchResultFragment = new SearchResultFragment();
			// "key_word" is the same key SearchLoader reads its search word from.
			Bundle args = new Bundle();
			args.putString("key_word", key);
			searchResultFragment.setArguments(args);
			mFragmentManager
					.beginTransaction()
					.replace(R.id.container, searchResultFragment).commit();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard once the results are shown.
			imm.hideSoftInputFromWindow(mSearchEditTextView.getWindowToken(), 0);
		}
	}

	/**
	 * Does nothing if the target is already current; otherwise hides the current fragment and
	 * either shows the target or adds it to main_container under the tag MainConfiguration gives
	 * for resId, so getFragment can find it again later.
	 */
	public void showContent(int resId) {
		Fragment targetFragment = getFragment(resId);
		if (mCurrentFragment != targetFragment) {
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			if (mCurrentFragment != null) {
				transaction.hide(mCurrentFragment);
			}
			if (!targetFragment.isAdded()) {
				String factoryClass = MainConfiguration
						.getFragmentFactory(resId);
				transaction
						.add(R.id.main_container, targetFragment, factoryClass)
						.commit();
			} else {
				transaction.show(targetFragment)
						.commit();
			}
			mCurrentFragment = targetFragment;
		}
	}

	/**
	 * Returns the fragment already added under the resId's tag, or else a new one from
	 * Utils.getFragment, which is not yet added to the manager.
	 */
	public Fragment getFragment(int resId) {
		String factoryClass = MainConfiguration.getFragmentFactory(resId);
		Fragment targetFragment = mFragmentManager
				.findFragmentByTag(factoryClass);
		if (targetFragment == null) {
			targetFragment = Utils.getFragment(factoryClass);
		}
		return targetFragment;
	}
}
