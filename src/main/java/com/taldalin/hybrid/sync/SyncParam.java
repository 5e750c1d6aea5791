package com.taldalin.hybrid.sync;

/**
 * The URLs and paths of one update. The URLs are those of the sync server: dbMetaUrl + entities
 * gives the table meta, dirListUrl + a path lists the files under it, dirUrl + a path gives one
 * file, and updateServiceUrl gives the version.
 */
public class SyncParam {
    public final String appId;
    public final String dbMetaUrl;
    public final String entities;
    public final String dirListUrl;
    public final String remoteWwwPrefix;
    public final String localPathPrefix;
    public final String remoteBzPrefix;
    public final String dirUrl;
    public final String updateServiceUrl;
    public final String lastUpdateTime;
    public final String wwwBase;
    public final String zipWwwPrefix;

    public SyncParam(String appId, String dbMetaUrl, String entities, String dirListUrl, String remoteWwwPrefix,
                     String localPathPrefix, String remoteBzPrefix, String dirUrl, String updateServiceUrl,
                     String lastUpdateTime, String wwwBase, String zipWwwPrefix) {
        this.appId = appId;
        this.dbMetaUrl = dbMetaUrl;
        this.entities = entities;
        this.dirListUrl = dirListUrl;
        this.remoteWwwPrefix = remoteWwwPrefix;
        this.localPathPrefix = localPathPrefix;
        this.remoteBzPrefix = remoteBzPrefix;
        this.dirUrl = dirUrl;
        this.updateServiceUrl = updateServiceUrl;
        this.lastUpdateTime = lastUpdateTime;
        this.wwwBase = wwwBase;
        this.zipWwwPrefix = zipWwwPrefix;
    }
}
