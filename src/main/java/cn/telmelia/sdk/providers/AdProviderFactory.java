/*
 * Builds a ready AdsProvider for a placement. Each call creates new user data, a device
 * configuration and an AitypeAdService, then hands the service to AdsProvider along with the
 * publisher id from PublisherId.get(). The inner configuration answers each device query by
 * passing the given context to DeviceDataUtil or, for density, to GraphicUtils.
 */
package cn.telmelia.sdk.providers;

import android.content.Context;

import cn.telmelia.sdk.providers.aitype.AitypeAdService;
import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.providers.models.ProviderFactory;
import cn.telmelia.sdk.storage.model.LocalUserData;
import cn.telmelia.sdk.utils.DeviceDataUtil;
import cn.telmelia.sdk.utils.GraphicUtils;

public class AdProviderFactory implements ProviderFactory {
    @Override
    public AdsProvider createAdProvider(Context context, String placementId) {
        // Nothing is cached between calls, so two calls yield providers with separate services and
        // separate background threads.
        LocalUserData userData = new LocalUserData();
        DeviceConfiguration deviceConfiguration = new LocalDeviceConfiguration();
        AitypeAdService adService = new AitypeAdService(context, userData, deviceConfiguration);
        return new AdsProvider(PublisherId.get(), placementId, adService);
    }

    /**
     * Keeps no state of its own, so each value is read afresh on every call.
     */
    private class LocalDeviceConfiguration implements DeviceConfiguration {
        @Override
        public String getDeviceId(Context context) {
            return DeviceDataUtil.getDeviceId(context);
        }

        @Override
        public String getSimCountry(Context context) {
            return DeviceDataUtil.getSimCountry(context);
        }

        @Override
        public String getNetworkCountry(Context context) {
            return DeviceDataUtil.getNetworkCountry(context);
        }

        @Override
        public String getNetworkOperatorName(Context context) {
            return DeviceDataUtil.getNetworkOperatorName(context);
        }

        @Override
        public String getSimOperatorName(Context context) {
            return DeviceDataUtil.getSimOperatorName(context);
        }

        @Override
        public String getUserAgent(Context context) {
            return DeviceDataUtil.getUserAgent(context);
        }

        @Override
        public float getDensity(Context context) {
            // Density comes from GraphicUtils, not DeviceDataUtil.
            return GraphicUtils.getDensityFactor(context);
        }
    }
}
