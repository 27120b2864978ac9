/*
 * Row model linking one album to one portfolio, with its own id and a customOrder value for
 * ordering. Nothing in this class reads or checks these values.
 */
package bratelix.portfolio4android.pojo;

public class AlbumsByPortfolio {
	private int id;
	private int idAlbum;
	private int idPortfolio;
	private int customOrder;
	private static final String TAG = "AlbumsByPortfolio";
	
    public AlbumsByPortfolio(){
    }
    
    /**
     * Takes the portfolio id before the album id, which is the reverse of the field order.
     */
    public AlbumsByPortfolio(int id, int idPortfolio, int idAlbum){
    	super();
    	this.id = id;
    	this.idPortfolio = idPortfolio;
    	this.idAlbum = idAlbum;
    }

    public int getIdPortfolio() {
		return idPortfolio;
	}

	public void setIdPortfolio(int idPortfolio) {
		this.idPortfolio = idPortfolio;
	}

	public int getIdAlbum() {
		return idAlbum;
	}

	public void setIdAlbum(int idAlbum) {
		this.idAlbum = idAlbum;
	}

	/**
	 * Leaves id at 0, like customOrder, until setters are called. The argument order is the same
	 * as the three-argument form: portfolio, then album.
	 */
	public AlbumsByPortfolio(int idPortfolio, int idAlbum){
    	super();
    	this.idPortfolio = idPortfolio;
    	this.idAlbum = idAlbum;
    }
    
    public int getId() {
		return id;
	}
    
    public void setId(int id) {
		this.id = id;
	}

	public int getCustomOrder() {
		return customOrder;
	}

	public void setCustomOrder(int customOrder) {
		this.customOrder = customOrder;
	}
	
	
}
