package com.fenvetro.toschart.describer.client.api;

import com.fenvetro.toschart.describer.api.DescriberService;

import org.jetbrains.annotations.Nullable;

/**
 * A service to get the actual hosted instance of the Describer.
 */
public interface DescriberClientService {
    /**
     * Retrieves the hosted instance of the Describer.
     *
     * @return an instance of the Describer service implementation or {@code null} if it is not configured
     */
    @Nullable DescriberService getDescriberService();

    /**
     * <b>Immediately</b> checks if the Describer service is enabled.
     *
     * @return true if the {@link #getDescriberService()} will ever be not null
     */
    boolean isDescriberEnabled();

    /**
     * Retrieves maximum possible number of displayed description parts.
     *
     * @return maximum number of parts
     */
    int getDescriptionPartsLimit();
}
