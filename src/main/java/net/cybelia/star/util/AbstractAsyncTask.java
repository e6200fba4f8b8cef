package net.cybelia.star.util;

import android.os.AsyncTask;

/**
 * An AsyncTask without progress values.
 */
public abstract class AbstractAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
