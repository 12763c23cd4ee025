package cn.com.lannotro.swiftmedia.android.player;

/**
 * Full-screen player started from the test URL list. It hosts the player fragment the same way
 * SimpleNexPlayer does, from the extra "theSimpleUrl". The list's "wholelist" and "selectedItem"
 * extras are not read: the player fragment plays one URL at a time.
 */
public class NexPlayerSample extends SimpleNexPlayer {
}
