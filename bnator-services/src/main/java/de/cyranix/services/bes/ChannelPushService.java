package de.cyranix.services.bes;

import com.drarivel.bes.materials.MDSPushData;

import de.cyranix.materials.bes.BESUserDBBean;

/**
 * Pushes channel content to a user's device and removes a channel again by name.
 */
public interface ChannelPushService
{

    public void pushChannel(BESUserDBBean user, MDSPushData pushData);

    /**
     * Removes the channel with the given title and channel id.
     */
    public void deleteChannel(BESUserDBBean user, String title, String channelId);

}
