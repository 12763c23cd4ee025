package cn.com.lannotro.swiftmedia.android.main;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Caches the last delivered list in mDataSet. A restart hands that list back and loads again only
 * when there is no list or the content has changed.
 */
public abstract class AsyncDataLoader<T> extends AsyncTaskLoader<List<T>> 
{
	List<T> mDataSet;
	public AsyncDataLoader(Context context) 
	{
		super(context);
		
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<T> data) 
	{
		if (isReset()) 
		{
			// An async query came in while the loader is stopped. We
			// don't need the result.
			if (data != null) 
			{
				onReleaseResources(data);
			}
		}
		// The previous list is released only after the new one is stored and delivered, so clients
		// never get a list that has already been released.
		List<T> oldData = mDataSet;
		mDataSet = data;

		if (isStarted()) 
		{
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(data);
		}

		// At this point we can release the resources associated with
		// 'oldData' if needed; now that the new result is delivered we
		// know that it is no longer in use.
		if (oldData != null && oldData != data) 
		{
			onReleaseResources(oldData);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() 
	{
		if (mDataSet != null) 
		{
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mDataSet);
		}
		
		// takeContentChanged() also clears the changed flag, so one change triggers only one
		// reload.
		if (takeContentChanged() || mDataSet == null) 
		{
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() 
	{
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	/**
	 * A canceled load's result is never delivered, so its resources are released here.
	 */
	@Override
	public void onCanceled(List<T> data) 
	{             
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() 
	{
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data'
		// if needed.
		if (mDataSet != null) 
		{
			onReleaseResources(mDataSet);
			// Clearing the cache makes the next start run a fresh load.
			mDataSet = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(List<T> data) 
	{
		// For a simple List, there is nothing to do. For something
		// like a Cursor, we would close it here.
	}
	
	
}
