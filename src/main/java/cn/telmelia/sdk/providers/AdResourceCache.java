/*
 * Keeps downloaded ad files in the app's cache directory, keyed by URL. fetchCreative returns the
 * cached file when it is readable. Otherwise it downloads through the AdService and writes the
 * stream to that file, returning null if either step fails.
 */
package cn.telmelia.sdk.providers;

import android.content.Context;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.AdService;
import cn.telmelia.sdk.providers.models.DownloadedInputStream;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.utils.FileUtils;

import java.io.File;

class AdResourceCache {

    private final AdService adService;

    AdResourceCache(AdService adService) {
        this.adService = adService;

    }

    File fetchCreative(Context context, Offer offer, String resourceUrl) {
        String fileName = resourceUrl.replaceAll("[^a-zA-Z0-9.\\-]", "_");
        File filePath = new File(context.getCacheDir(), fileName);
        // A readable file counts as already fetched; no size or age check is made.
        boolean alreadyFetched = FileUtils.isFileReadable(filePath);
        if (alreadyFetched) {
            return filePath;
        } else {
            DownloadedInputStream downloadedInputStream = adService.download(resourceUrl);
            if (downloadedInputStream == null) {
                Logger.e("error downloading creative, url=" + resourceUrl + ", offer=" + offer);
                return null;
            }

            Logger.i("starting creative download from url=" + resourceUrl);

            // The writer receives the stream's reported size along with the target path.
            if (!FileUtils.writeFileToDisk(downloadedInputStream.getInputStream(), downloadedInputStream.getSize(), filePath)) {
                Logger.e("error saving fetched creative, url=" + resourceUrl + ", offer=" + offer);
                return null;
            }
        }
        return filePath;
    }
}
