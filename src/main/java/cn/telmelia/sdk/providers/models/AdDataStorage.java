package cn.telmelia.sdk.providers.models;

/**
 * Keeps the interaction data of each ad.
 */
public interface AdDataStorage {
    AdInteractionData getAdInteractionData(Ad ad);

    void storeAdInteractionData(Ad ad, AdInteractionData interactionData);
}
