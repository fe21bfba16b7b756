package com.tencent.qqpicshow.model.downloadable;

/**
 * Downloadable of a whole DEmoji theme; the downloader keeps them by theme id.
 */
public abstract class DEmojiThemeDownloadable extends BatchDownloadable {
}
