/*
 * Everything needed for one OSS upload: the key id, secret and security token, the endpoint and
 * bucket, a prefix for object keys, and a separate prefix plus a flag for debug data. All of them
 * are read-only through getters, and this type does not combine the prefixes with anything.
 */
package com.ralviLia.model;

/**
 * OSS 上传所需的 STS 信息
 */
public class OssInfo {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String endpoint;
    public String bucketName;
    public String objectKeyPrefix;
    public String debugDataPrefix;
    public boolean enableDebugData;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKeyPrefix() {
        return objectKeyPrefix;
    }

    public String getDebugDataPrefix() {
        return debugDataPrefix;
    }

    public boolean isEnableDebugData() {
        return enableDebugData;
    }
}
