package com.elderix.sdk.http;

public class DownloadManager {
}
