/*
 * Supplies translucent weather overlay tiles to a Google Maps tile overlay. The constructor fixes
 * a layer URL template and the paint alpha. Each getTile call fills in the template, downloads the
 * PNG, and redraws it through that paint. It then re-encodes the result as PNG in a 256x256 Tile.
 * The opacityPaint is shared by every getTile call, so setOpacity changes the opacity of tiles
 * fetched afterwards.
 */
package com.velrabex.simpleweather.Misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/*
this class requires an active Internet connection to retrieve map tiles from openweathermap API
*/
public class TranslucentUrlTileProvider implements TileProvider {

    /**
     * Layer codes for the constructor, each mapped to a URL path segment in makeLayerUrl.
     */
    public static final int PRECIPITATION=0;
    public static final int RAIN=1;
    public static final int SNOW=2;
    public static final int CLOUDS=3;
    public static final int PRESSURE = 4;
    public static final int PRESSURE_CONTOURS=5;
    public static final int TEMPERATURE = 6;
    public static final int WIND = 7;

    /**
     * Not final, and read only in makeLayerUrl, so a change affects only providers constructed
     * later.
     */
    public static String TILE_URL = "http://tile.openweathermap.org";

    private Paint opacityPaint = new Paint();
    private String url;

    public TranslucentUrlTileProvider(int layerType, int opacity) {
        this.url = this.makeLayerUrl(layerType);
        setOpacity(opacity);
    }

    public void setOpacity(int opacity) {
        // Scales a 0–100 percent to a 0–255 alpha. For example, 50 gives round(127.5) = 128 and
        // 100 gives 255.
        int alpha = (int) Math.round(opacity * 2.55);
        opacityPaint.setAlpha(alpha);
    }

    /**
     * Returns null when the download fails or is no image, which the map treats as no tile.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        URL tileUrl = getTileUrl(x, y, zoom);
        Tile tile = null;
        ByteArrayOutputStream bos = null;
        InputStream in = null;

        try {

            in = tileUrl.openConnection().getInputStream();
            // decodeStream yields null on undecodable data, which gives no tile.
            Bitmap tileImage = BitmapFactory.decodeStream(in);
            // Returning early here still runs the finally block, so the stream is closed.
            if (tileImage == null) return null;
            Bitmap mapImage = adjustOpacity(tileImage);
            bos = new ByteArrayOutputStream();
            // PNG ignores the quality value and keeps the alpha channel, which carries the
            // translucency.
            mapImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] buf = bos.toByteArray();
            // The size matches the 256x256 canvas in adjustOpacity.
            tile = new Tile(256, 256, buf);

        } catch (IOException e) { e.printStackTrace();
        } finally {

            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Stays null when an IOException occurred.
        return tile;

    }

    private URL getTileUrl(int x, int y, int zoom) {
        // Fills in the placeholders. For example, zoom 3, x 5, y 2 on the rain layer gives
        // ".../map/rain/3/5/2.png".
        String newUrl = url.replace("{zoom}", Integer.toString(zoom)).replace("{x}", Integer.toString(x)).replace("{y}", Integer.toString(y));
        try {
            return new URL(newUrl);
        } catch (MalformedURLException e) {
            // Only a bad template or TILE_URL edit can make a malformed URL.
            throw new AssertionError(e);
        }
    }

    private Bitmap adjustOpacity(Bitmap mapImage) {

        // The source is drawn unscaled at the origin. A larger image is cropped to its top-left
        // 256x256, and a smaller one leaves transparent margins.
        Bitmap bm = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        // The paint's alpha multiplies the source's own alpha, which makes the copy translucent.
        c.drawBitmap(mapImage, 0,0, opacityPaint);

        return bm;

    }

    private String makeLayerUrl(int layerType) {

        String url;
        switch(layerType){

            case PRECIPITATION:
                url = TILE_URL + "/map/precipitation/{zoom}/{x}/{y}.png";
                break;

            case RAIN:
                url = TILE_URL + "/map/rain/{zoom}/{x}/{y}.png";
                break;

            case SNOW:
                url = TILE_URL + "/map/snow/{zoom}/{x}/{y}.png";
                break;

            case CLOUDS:
                url = TILE_URL + "/map/clouds/{zoom}/{x}/{y}.png";
                break;

            case PRESSURE:
                url = TILE_URL + "/map/pressure/{zoom}/{x}/{y}.png";
                break;

            case PRESSURE_CONTOURS:
                url = TILE_URL + "/map/pressure_cntr/{zoom}/{x}/{y}.png";
                break;

            case TEMPERATURE:
                url = TILE_URL + "/map/temp/{zoom}/{x}/{y}.png";
                break;

            case WIND:
                url = TILE_URL + "/map/wind/{zoom}/{x}/{y}.png";
                break;

            // Any unrecognized layer code falls back to the temperature layer.
            default:
                url = TILE_URL + "/map/temp/{zoom}/{x}/{y}.png";

        }

        return url;

    }

}
