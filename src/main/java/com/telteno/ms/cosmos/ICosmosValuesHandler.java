package com.telteno.ms.cosmos;

/**
 * Takes the merged remote (Cosmos) values; returns whether they were applied.
 */
public interface ICosmosValuesHandler {
    boolean handleValues(CosmosMergedValues cosmosMergedValues);
}
