/*
 * Turns Likefolio requests into a key followed by JSON and turns such strings back into the
 * matching subclass. encodeToString writes "Likefolio", then the subclass's type tag, then the
 * Gson JSON of the object. decodeLikefolioRequest strips the prefix, picks the subclass by the tag
 * that comes next, strips that tag and parses the rest. Subclasses only supply the tag. The
 * instance decodeRequest is not supported, so decoding must go through the static method.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

/** Determines type of request to Likefolio ticker service. */
public abstract class LikefolioTickerRequest extends ChartRequest {
    private static final String REQUEST_PREFIX = "Likefolio";

    public abstract String getLikefolioRequestType();

    public static LikefolioTickerRequest decodeLikefolioRequest(String encodedStr) {
        if (!encodedStr.startsWith(REQUEST_PREFIX))
            throw new IllegalArgumentException("Invalid Likefolio request string: " + encodedStr);
        encodedStr = removePrefix(encodedStr, REQUEST_PREFIX);
        final Class<? extends LikefolioTickerRequest> requestClass;
        // Tags are tested in order, so no tag may be a prefix of a tag tested after it. For
        // example, "LikefolioStats{...}" becomes "Stats{...}", matches the first branch and hands
        // "{...}" to Gson.
        if (encodedStr.startsWith(LikefolioStatsTickerRequest.REQUEST_TYPE)) {
            requestClass = LikefolioStatsTickerRequest.class;
            encodedStr = removePrefix(encodedStr, LikefolioStatsTickerRequest.REQUEST_TYPE);
        } else if (encodedStr.startsWith(LikefolioCompaniesTickerRequest.REQUEST_TYPE)) {
            requestClass = LikefolioCompaniesTickerRequest.class;
            encodedStr = removePrefix(encodedStr, LikefolioCompaniesTickerRequest.REQUEST_TYPE);
        } else {
            throw new IllegalArgumentException("Invalid Likefolio request string: " + REQUEST_PREFIX + encodedStr);

        }

        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        return gson.fromJson(encodedStr, requestClass);
    }

    @NotNull
    private static String removePrefix(String encodedStr, String prefix) {
        // Only cuts prefix.length() characters, so callers must first check startsWith.
        return encodedStr.substring(prefix.length(), encodedStr.length());
    }

    @Override
    public void decodeRequest(String request) throws ChartRequestException {
        throw new UnsupportedOperationException("decodeRequest is not supported");
    }

    @Override
    public String encodeToString() {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        return getRequestKey() + gson.toJson(this);
    }

    @Override
    public String getRequestKey() {
        return REQUEST_PREFIX + getLikefolioRequestType();
    }
}
