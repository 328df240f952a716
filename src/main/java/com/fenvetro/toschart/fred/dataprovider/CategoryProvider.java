/*
 * Asynchronous lookup of a FRED category by its numeric category id.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredCategory;

import java.util.concurrent.CompletableFuture;

public interface CategoryProvider {
	CompletableFuture<FredCategory> requestCategory(int categoryId);
}
