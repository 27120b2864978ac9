package bratelix.portfolio4android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PortfolioManagerComp;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.interfaces.PortfolioManagerInterface;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.util.ActionBarManager;

import java.util.List;

/**
 * Fragment con la malla de carteras
 * 
 * @see Fragment
 *
 */
public class PortfoliosFragment extends Fragment implements PortfolioManagerInterface {

	private static final String TAG = PortfoliosFragment.class.getName();
	public static final String INDEX = "index";
	private List<Portfolio> portfolios;
	/**
	 * Static and public, so every PortfoliosFragment shares the component created by the latest
	 * onCreateView. onDestroy lets it go, with its view and activity.
	 */
	public static PortfolioManagerComp tmc;

	/**
	 * Método estatico para crear una instancia de Portfolios
	 * 
	 * @return {@link PortfoliosFragment}
	 * */
	public static PortfoliosFragment newInstance(int index) {
		PortfoliosFragment f = new PortfoliosFragment();
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		f.setArguments(args);
		return f;
	}

	/**
	 * @see Fragment
	 * */
	public int getShownIndex() {
		// Returns 0 when the arguments hold no INDEX key.
		return getArguments().getInt(INDEX, 0);
	}

	/**
	 * Inflamos el layout de Portfolios.
	 * invalidamos los menus para borrar los items que existiesen.
	 * registramos este fragment como interfaz del componente de carteras
	 * y cargamos las carteras en el componente
	 * 
	 * @see View
	 * @see ActionBarManager
	 * @see PortfolioManagerComp
	 * 
	 * @return {@link View}
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View welcomeView = inflater.inflate(R.layout.grid_portfolios, container, false);
		setRetainInstance(true);
		tmc = (PortfolioManagerComp) welcomeView.findViewById(R.id.grid_portfolios);
		tmc.registerInterface(this);

		/** Cambiamos el ActionBar para que muestre los elementos para esta vista */
		ActionBarManager.actionBarScreen = 0;
		// Must be set before invalidateOptionsMenu below, which rebuilds the menu from these
		// values.
		ActionBarManager.actionBarMode = 0;

		getActivity().invalidateOptionsMenu();
		// tmc must be assigned before this call.
		loadPortfoliosIntoComponent();

		return welcomeView;

	}

	/**
	 * Cargamos los Portfoliosos en el component tmc
	 * 
	 * @see PortfolioManagerComp
	 * */
	public void loadPortfoliosIntoComponent() {
		portfolios = DbFactory.getAllPortfolios(true);
		tmc.addPortfolios(portfolios);
	}

	/**
	 * @see PortfolioManagerComp
	 * */
	public PortfolioManagerComp getPortfolioManagerComp() {
		return tmc;
	}

	/**
	 * Actualizamos los metadatos de los Portfolios.
	 * pedimos a tmc que recarge los metadatos
	 * 
	 * @see PortfolioManagerComp
	 * */
	@Override
	public void onResume() {
		// The runnable runs synchronously on the calling thread. Any Throwable is swallowed, so
		// super.onResume always runs.
		try {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (tmc != null) {
						tmc.refreshMetadata();
					}
				}
			};
			r.run();
		} catch (Throwable throwable) {
		}
		super.onResume();
	}



	/**
	 * Borrar un portfolio desde el component tmc
	 * 
	 * @param portfolio
	 * 
	 * @see Portfolio
	 * @see DbFactory
	 * */
	@Override
	public boolean processPortfolioDelete(Portfolio portfolio) {
		return DbFactory.deletePortfolio(portfolio.getId());
	}

	/**
	 * Actualización de la cartera
	 * 
	 * @param portfolio
	 * @see Portfolio
	 * 
	 * @return {@link Boolean}
	 * */
	@Override
	public boolean processPortfolioUpdate(Portfolio portfolio) {
		return DbFactory.updatePortfolio(portfolio);
	}

	/**
	 * destruimos las imagenes cacheadas
	 * 
	 * @see PortfolioManagerComp
	 * */
	@Override
	public void onDestroy() {
		if (tmc != null) {
			tmc.clearImageCache();
			tmc = null;
		}
		super.onDestroy();
	}


}
