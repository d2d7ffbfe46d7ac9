/*
 * Runs a subclass's getResults on an AsyncTask, optionally showing a progress dialog captioned by
 * getActionDescription. An exception from getResults reaches the UI thread through
 * publishProgress, where it is shown as a toast or passed to the ExceptionHandler; the task then
 * returns null. On completion the dialog is dismissed, and only a non-null result reaches the
 * callback, whose own exceptions are logged. Each performAction call overwrites the dialog and
 * task fields.
 */
package ru.dalvilix.safenote.util.action;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.L;

public abstract class AsyncAction<T> implements Action
{
	protected Context context;
	protected ActionCallback<T> callback;
	protected ExceptionHandler exceptionHandler;
	private Dialog progressDialog;
	private AsyncTask<Object, Exception, T> asyncTask;
	private boolean cancellable;
	private Handler handler;

	private boolean showDialog = true;

	public AsyncAction(Context context, ActionCallback<T> callback)
	{
		this(context, callback, true);
	}

	public AsyncAction(Context context, ActionCallback<T> callback, boolean cancellable)
	{
		this.context = context;
		this.callback = callback;
		this.cancellable = cancellable;
	}

	public AsyncAction(Context context, ActionCallback<T> callback, boolean cancellable, ExceptionHandler exceptionHandler)
	{
		this.context = context;
		this.callback = callback;
		this.cancellable = cancellable;
		this.exceptionHandler = exceptionHandler;
	}

	public AsyncAction<T> setShowDialog(boolean showDialog)
	{
		this.showDialog = showDialog;
		return this;
	}

	@Override
	public CharSequence getName()
	{
		return null;
	}

	@Override
	public int getIcon()
	{
		return 0;
	}

	@Override
	public void performAction(Object... params)
	{
		try
		{
			if (showDialog)
			{
				// Any failure while building the dialog is swallowed, so the background work still
				// starts without a dialog.
				progressDialog = ProgressDialog.show(context, null, getActionDescription());
				if (cancellable)
				{
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialogInterface)
						{
							// After a cancel, AsyncTask calls onCancelled instead of
							// onPostExecute, so the callback does not run.
							asyncTask.cancel(true);
							Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			//Растринкался... не беда, идем дальше... Действие все-таки выполним...
		}

		boolean debug = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_mode", false);
		if (debug)
		{
			handler = new Handler();
		}

		asyncTask = new AsyncTask<Object, Exception, T>()
		{
			@Override
			protected T doInBackground(Object... params)
			{
				T results = null;
				try
				{
					results = getResults(params);
				}
				catch (Exception e)
				{
					// Reports the exception on the UI thread. Results stays null, so the callback
					// is then skipped.
					publishProgress(e);
				}

				return results;
			}

			@Override
			protected void onProgressUpdate(Exception... values)
			{
				// Only one exception is published per run, so the first element is the only one.
				Exception exception = values[0];
				if (exceptionHandler == null)
				{
					String text = exception.getMessage();
					Log.e("AsyncAction", exception.getMessage(), exception);
					Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				}
				else
				{
					exceptionHandler.handle(exception);
				}
			}

			@Override
			protected void onPostExecute(T results)
			{
				try
				{
					// Wrapped because progressDialog is null when showDialog is false or dialog
					// creation failed.
					progressDialog.dismiss();
				}
				catch (Exception e)
				{
				}

				// Null means getResults failed or returned nothing; in either case the callback is
				// not called.
				if (results == null)
					return;

				if (callback != null)
				{
					try
					{
						callback.actionPerformed(results);
					}
					catch (Exception e)
					{
						L.e(AsyncAction.class.getSimpleName(), e);
						e.printStackTrace();
					}
				}
			}
		};
		// AsyncTask.execute must be called on the UI thread, and each task instance can be
		// executed only once.
		asyncTask.execute(params);
	}

	protected abstract T getResults(Object... params) throws Exception;

	protected abstract CharSequence getActionDescription();

	public interface ExceptionHandler
	{
		void handle(Exception e);
	}
}
