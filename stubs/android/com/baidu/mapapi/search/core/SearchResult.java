package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK (a geocoding server, served only as AARs with native libraries): a search answer and its error code.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
