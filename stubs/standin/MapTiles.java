// Stand-in for the weather map tile server: GET /map/<layer>/<zoom>/<x>/<y>.png returns a 256x256
// opaque PNG whose colour comes from the layer and whose stripes come from the tile's position.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Parses zoom, x and y from the path and gives each known layer name a fixed colour, with a
 * default for any other. It builds the PNG itself: each row is a 0 filter byte and then RGBA
 * pixels, all deflated into one IDAT chunk between IHDR and IEND. Each chunk ends in a CRC32 of
 * its type and data.
 */
class MapTiles implements StandIns.Service {

    private static final int SIZE = 256;

    @Override
    public StandIns.Reply answer(String rawPath, String query) {
        String[] parts = rawPath.split("/");   // "", "map", layer, zoom, x, "y.png"
        if (parts.length != 6 || !parts[5].endsWith(".png"))
            throw new IllegalArgumentException("expected /map/<layer>/<zoom>/<x>/<y>.png");
        int zoom = Integer.parseInt(parts[3]);
        int x = Integer.parseInt(parts[4]);
        int y = Integer.parseInt(parts[5].substring(0, parts[5].length() - 4));
        return new StandIns.Reply(200, "image/png", png(layerColor(parts[2]), zoom, x, y));
    }

    private static int layerColor(String layer) {
        switch (layer) {
            case "precipitation":
            case "rain":
                return 0x3F51B5;
            case "snow":
                return 0xE1F5FE;
            case "clouds":
                return 0xB0BEC5;
            case "temp":
                return 0xE84E40;
            case "wind":
                return 0x26A69A;
            default:
                return 0x9C27B0;
        }
    }

    /**
     * Diagonal stripes, lighter and darker, whose width and phase depend on the zoom and the tile.
     */
    private static byte[] png(int rgb, int zoom, int x, int y) {
        int stripe = 8 + 4 * zoom;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int row = 0; row < SIZE; row++) {
            pixels.write(0);
            for (int col = 0; col < SIZE; col++) {
                boolean light = ((col + row + (x + y) * SIZE) / stripe) % 2 == 0;
                int shade = light ? 0 : 40;
                pixels.write(Math.max(((rgb >> 16) & 255) - shade, 0));
                pixels.write(Math.max(((rgb >> 8) & 255) - shade, 0));
                pixels.write(Math.max((rgb & 255) - shade, 0));
                pixels.write(255);
            }
        }
        try {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
            pixels.writeTo(deflater);
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(SIZE);
            h.writeInt(SIZE);
            h.write(new byte[]{8, 6, 0, 0, 0});   // 8 bits, RGBA
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
