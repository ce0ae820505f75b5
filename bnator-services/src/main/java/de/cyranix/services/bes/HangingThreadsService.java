/*
 * Declares storage operations for hanging-thread records. Each record is reached either by its own
 * record id or by the triple of BES server id, BES SQL server id and thread id. The two single
 * lookups may raise ItemNotFoundException, and every method may raise HangingThreadsException. The
 * list and count methods take the same server pair and since date.
 */
package de.cyranix.services.bes;

import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.services.ItemNotFoundException;

import java.util.Date;

public interface HangingThreadsService
{
    public HangingThreadDBBean getHangingThreadById(Long hangingThreadId) throws HangingThreadsException,
            ItemNotFoundException;

    public HangingThreadDBBean getHangingThreadByThreadId(Long besServerId, Long besSqlServerId, String threadId)
            throws HangingThreadsException, ItemNotFoundException;

    public void updateHangingThread(HangingThreadDBBean hangingThread) throws HangingThreadsException;

    /**
     * Sets the wait count on the record found by the thread triple; the overload below finds the
     * record by its id instead.
     */
    public void setWaitCount(Long besServerId, Long besSqlServerId, String threadId, int waitCount)
            throws HangingThreadsException;

    public void setWaitCount(Long hangingThreadId, int waitCount) throws HangingThreadsException;

    public HangingThreadDBBean[] getHangingThreads(Long besServerId, Long besSqlServerId, Date since)
            throws HangingThreadsException;

    public int getHangingThreadsCount(Long besServerId, Long besSqlServerId, Date since) throws HangingThreadsException;

    public void deleteHangingThread(Long hangingThreadId) throws HangingThreadsException;

    public void addHangingThread(HangingThreadDBBean hangingThread) throws HangingThreadsException;
}
