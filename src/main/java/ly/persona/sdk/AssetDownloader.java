package ly.persona.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.FileStore;

/**
 * Puts campaign, native and popup assets into FileStore's folders, where the ads read them.
 */
final class AssetDownloader {

    /**
     * Static helpers only.
     */
    private AssetDownloader() {
    }

    /**
     * The video goes to videos/hash/hash and its first end card to web/hash/index.html, with the
     * end card's assets beside it.
     */
    static boolean downloadVideo(CampaignList.Campaign entry) {
        boolean result = false;
        try {
            RestClient client = SdkManager.getInstance().configLoader;
            String hash = entry.getHash();
            // The video downloads only when an end card exists; with no end cards the result is
            // false.
            if (CollectionUtils.isNotEmpty(entry.endCards)
                    && client.cacheFile(new URL(entry.videoUrl), new File(FileStore.getVideosDir(), hash), hash)) {
                CampaignList.EndCard endCard = entry.endCards.get(0);
                File folder = new File(FileStore.getWebDir(), hash);
                String html = client.fetchEndCardHtml(endCard.endUrl);
                // Success needs non-empty HTML, a written index.html and every end-card asset; one
                // failed asset fails the whole video.
                result = !TextUtils.isEmpty(html) && FileStore.writeTextFile(html, folder, "index.html")
                        && downloadAll(endCard.endAssets, folder);
            }
        } catch (Throwable e) {
            // Any failure, including a malformed URL, is reported and gives false.
            SdkManager.getInstance().configLoader.reportThrowable(e, "Video caching failed");
        }
        return result;
    }

    /**
     * A playable is its zip (index.html and assets) unpacked into native/hash, plus its asset URLs.
     */
    static boolean downloadPlayable(CampaignList.Campaign entry) {
        boolean result = false;
        try {
            File folder = new File(FileStore.getNativeDir(), entry.getHash());
            // Without a zip URL nothing is unpacked; success then rests on the asset URLs and an
            // index file already in the folder.
            if (!TextUtils.isEmpty(entry.zippedUrl)
                    && SdkManager.getInstance().configLoader.cacheFile(new URL(entry.zippedUrl), folder, "playable.zip")) {
                File zip = new File(folder, "playable.zip");
                unzip(zip, folder);
                // The zip goes once it is unpacked, so only its content stays in the folder.
                zip.delete();
            }
            // A playable counts only if all its assets downloaded and the index file exists.
            result = downloadAll(entry.playableAssetsUrls, folder) && FileStore.getIndexFile(folder).exists();
        } catch (Throwable e) {
            SdkManager.getInstance().configLoader.reportThrowable(e, "Playable caching failed");
        }
        return result;
    }

    /**
     * Downloads the entry's image, video and privacy image into native/adId and marks it ready
     * when a creative is on disk.
     */
    static boolean downloadNativeAd(CampaignResponse.CampaignEntry entry) {
        // An invalid or null entry downloads nothing and gives false.
        if (CampaignResponse.isValid(entry)) {
            File folder = new File(FileStore.getNativeDir(), entry.getAdId());
            for (CampaignResponse.Creative creative : new CampaignResponse.Creative[]{entry.imageAsset, entry.videoAsset}) {
                if (creative != null) {
                    // A failed download leaves localPath null.
                    creative.localPath = download(creative.url, folder);
                }
            }
            if (entry.privacyPolicy != null) {
                entry.privacyPolicy.imagePath = download(entry.privacyPolicy.imageUrl, folder);
            }
            entry.resolveMediaType();
            // Ready only when resolveMediaType found a media type.
            entry.ready = !TextUtils.isEmpty(entry.mediaType);
        }
        return entry != null && entry.ready;
    }

    /**
     * The local address under which popup offers are stored.
     */
    static String getRewardedPopupUrl() {
        return FileStore.getFileUrl(FileStore.getPopupOffersDir());
    }

    /**
     * Writes the offer's key/value pairs as a page under the cache key; a tap on it is the click.
     */
    static boolean downloadPopupOffer(String cacheKey, PopupResponse response) {
        boolean result = false;
        if (PopupResponse.isValid(response)) {
            PopupResponse.PopupOffer offer = response.offer;
            // A tap anywhere on the body calls Android.click(), which counts as the click.
            StringBuilder html = new StringBuilder("<html><body onclick=\"Android.click()\">");
            for (PopupResponse.KeyValuePair pair : offer.params) {
                // Keys and values are HTML-encoded, so a value holding < or quotes shows as text
                // instead of markup.
                html.append("<p class=\"").append(TextUtils.htmlEncode(pair.key)).append("\">")
                        .append(TextUtils.htmlEncode(pair.value)).append("</p>");
            }
            html.append("</body></html>");
            offer.setHtml(html.toString());
            result = FileStore.writeTextFile(offer.getHtml(), new File(FileStore.getPopupOffersDir(), offer.getOfferId()), "index.html");
            // Null when the write fails; cache key abc and offer 7 give abc/7/index.html.
            offer.url = result ? cacheKey + "/" + offer.getOfferId() + "/index.html" : null;
        }
        return result;
    }

    private static boolean downloadAll(List<String> urls, File folder) {
        // A null list counts as success; &= keeps trying every URL after one fails.
        boolean result = true;
        if (urls != null) {
            for (String url : urls) {
                result &= download(url, folder) != null;
            }
        }
        return result;
    }

    /**
     * The local path of the file, or null when there is no URL or the download failed.
     */
    private static String download(String url, File folder) {
        String path = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                String name = FileStore.getFileNameFromUrl(url);
                if (SdkManager.getInstance().configLoader.cacheFile(new URL(url), folder, name)) {
                    path = new File(folder, name).getPath();
                }
            }
        } catch (Throwable e) {
            SdkManager.getInstance().configLoader.reportThrowable(e, "Asset caching failed: " + url);
        }
        return path;
    }

    /**
     * Entries are written under folder, parent folders created for nested names.
     */
    private static void unzip(File zip, File folder) throws Throwable {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        byte[] buff = new byte[8 * 1024];
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            File file = new File(folder, e.getName());
            // Directory entries and names containing ".." are not written.
            if (!e.isDirectory() && !e.getName().contains("..")) {
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                // read returns -1 at the end of each entry, which ends the copy.
                for (int cnt; (cnt = in.read(buff)) > 0; ) {
                    out.write(buff, 0, cnt);
                }
                out.close();
            }
        }
        in.close();
    }
}
