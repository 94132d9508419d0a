package com.renvevel.aiproforremote.media;

/** Common base of the media items: local files (LocalMedia) and their album wrappers (AiproMedia). */
public abstract class Media {
}
