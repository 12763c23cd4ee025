/*
 * Part of the stand-in backend server (see StubServer): images and the upgrade download. Each image
 * the data names (/images/<name>) is a PNG of one colour drawn here; with the app's "_<w>_<h>"
 * suffix (/images/<name>_<w>_<h>) it is w x h pixels (2048 at most), else 160 x 90.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
final class FileHandlers {
    static final Pattern SIZED = Pattern.compile("(.+)_(\\d{1,4})_(\\d{1,4})");

    static void register(StubServer server) {
        server.route("GET", "/images/{file}", FileHandlers::image);
        server.route("GET", "/download/{file}", FileHandlers::download);
    }

    static Object image(Call c) throws Exception {
        String name = c.var("file");
        int width = 160, height = 90;
        Matcher sized = SIZED.matcher(name);
        if (!c.store.images.contains(name) && sized.matches()) {
            name = sized.group(1);
            width = Math.min(2048, Math.max(1, Integer.parseInt(sized.group(2))));
            height = Math.min(2048, Math.max(1, Integer.parseInt(sized.group(3))));
        }
        if (!c.store.images.contains(name)) {
            throw new StubError(StubError.NOT_FOUND, "No such image: " + c.var("file"));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Reply("image/png", png.toByteArray());
    }

    /** The upgrade package the client version names: a small stand-in file, not an installable one. */
    static Object download(Call c) {
        String url = (String) ((Map<String, Object>) c.store.data.get("client_version")).get("url");
        if (!url.equals(c.store.base + "/download/" + c.var("file"))) {
            throw new StubError(StubError.NOT_FOUND, "No such file: " + c.var("file"));
        }
        return new StubServer.Reply("application/vnd.android.package-archive",
                ("Stand-in upgrade package, version " + ((Map<String, Object>) c.store.data.get("client_version")).get("latest"))
                        .getBytes(StandardCharsets.UTF_8));
    }
}
