/*
 * Measures deletion against the total number of portfolios: onPreExecute sets the dialog maximum
 * to the full list size, not just the selected count. It also records the selected IDs, and their
 * count picks the singular or plural success message. doInBackground deletes through the
 * PortfolioManagerInterface and removes entries only from the working copy. On success,
 * onPostExecute trims the shown list to the survivors, refreshes the adapter and ends multi-choice
 * mode.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PortfolioManagerComp;
import bratelix.portfolio4android.interfaces.PortfolioManagerInterface;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Borrado de portfolios.
 * Deletes the selected portfolios in the background and removes them from the given list, with a
 * horizontal progress dialog.
 */
public class ProcessPortfoliosDelete extends AsyncTask<Void, Void, Boolean> {

  private static final String TAG = ProcessPortfoliosDelete.class.toString();
  private static List<Integer> IDs;
  private List<Portfolio> portfolios;
  /**
   * The grid's own list: the loop works on a copy, and this one drops the deleted portfolios on
   * the UI thread.
   */
  private final List<Portfolio> shown;
  private final Activity activity;
  private ProgressDialog mProgressDialog;

  private PortfolioManagerComp tmc;
  private PortfolioManagerInterface inter;

  /**
   * Each message adds one step, and one message is sent for each publishProgress call in
   * doInBackground.
   */
  private final Handler mProgressHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      mProgressDialog.incrementProgressBy(1);
    }
  };

  public ProcessPortfoliosDelete(Activity activity, List<Portfolio> portfolios, PortfolioManagerComp tmc, PortfolioManagerInterface inter) {
    super();

    this.shown = portfolios;
    this.portfolios = new ArrayList<Portfolio>(portfolios);
    this.activity = activity;
    this.tmc = tmc;
    this.inter = inter;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // An empty list returns false, which shows the error toast and leaves the shown list
    // untouched.
    if (portfolios == null || portfolios.size() < 1) {
      Log.i(TAG, "albumManaged == null");
      return false;
    }

    boolean res = true;
    Log.i(TAG, "Numero de albumes seleccionadas " + IDs.size());
    int i = 0;
    Portfolio port;
    // Each pass either removes the current element or moves past it, and each pass publishes one
    // step. So the step count equals the starting list size and matches the dialog maximum: with 5
    // portfolios, 2 of them selected, 5 steps fill the bar. Removing without incrementing i lets
    // the next element slide into slot i.
    while (i < portfolios.size()) {
      port = portfolios.get(i);
      if (port.isSelected()) {
        inter.processPortfolioDelete(port);
        portfolios.remove(port);
      } else {
        i++;
      }
      publishProgress();
    }

    return res;
  }

  @Override
  protected void onPreExecute() {
		/* Almacenamos los IDs de los portfolios seleccionadas */
    IDs = new ArrayList<Integer>();
    for (Portfolio portfolio : Utils.safe(portfolios)) {
      if (portfolio.isSelected()) {
        IDs.add(portfolio.getId());
      }
    }

    Log.i(TAG, IDs.size() + " Portfolios por borrar.");

    createDialog();
  }

  private void createDialog() {
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setIcon(R.drawable.port4droid);
    mProgressDialog.setTitle(R.string.borrar);
    mProgressDialog.setMessage(activity.getResources().getString(R.string.dialogDelPortfolios_message));
    mProgressDialog.setCancelable(false);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setProgress(0);
    mProgressDialog.setMax(portfolios.size());
    mProgressDialog.show();
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    mProgressHandler.sendEmptyMessage(0);
  }

  @Override
  protected void onPostExecute(Boolean stat) {
    Log.i(TAG, "stat: " + stat);
    mProgressDialog.dismiss();
    if (!stat) {
      Toast.makeText(activity, "Albun error al borrar algún album!", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, activity.getResources().getString(IDs.size() > 1 ? R.string.dialogDelPortfolios_delete : R.string.dialogDelPortfolio_delete), Toast.LENGTH_SHORT).show();
      // retainAll keeps only entries still in the copy, comparing them with equals, so the grid
      // drops the portfolios removed in the loop.
      shown.retainAll(portfolios);
      tmc.getAdapter().notifyDataSetChanged();
      tmc.cancelMultiChoice();
    }
  }
}
