/*
 * Card data extended with a provisioning status that starts as UNKNOWN and gates wallet access and
 * provisioning readiness.
 */
package com.obrito.plugin;

import com.obrito.plugin.wallets.network.CardData;

public class SpayCardData extends CardData
{
    public SpayStatus provisionStatus;

    @Override
    public boolean isWalletAccessible()
    {
        // Every status except UNKNOWN and SPAY_NOT_SUPPORTED counts as accessible, including the
        // SPAY_NOT_READY states.
        return SpayStatus.SPAY_NOT_SUPPORTED != provisionStatus
                && SpayStatus.UNKNOWN != provisionStatus;
    }

    public enum SpayStatus
    {
        UNKNOWN,
        SPAY_NOT_SUPPORTED,
        SPAY_NOT_READY,
        SPAY_NOT_READY_NEED_ACTIVATE,
        SPAY_NOT_READY_NEED_UPDATE,
        SPAY_READY,
    }

    public SpayCardData(String id, String lastFour)
    {
        super(id, lastFour);

        provisionStatus = SpayStatus.UNKNOWN;
    }

    public boolean needsActivation()
    {
        return SpayStatus.SPAY_NOT_READY_NEED_ACTIVATE == provisionStatus;
    }

    public boolean needsUpdate()
    {
        return SpayStatus.SPAY_NOT_READY_NEED_UPDATE == provisionStatus;
    }

    @Override
    public boolean isReadyForProvision()
    {
        // Requires both the parent's checks and the SPAY_READY status.
        return super.isReadyForProvision() && SpayStatus.SPAY_READY == provisionStatus;
    }
}
