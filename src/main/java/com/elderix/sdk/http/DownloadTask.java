package com.elderix.sdk.http;

public class DownloadTask {
}
