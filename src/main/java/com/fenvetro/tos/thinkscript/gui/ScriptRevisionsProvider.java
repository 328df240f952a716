/*
 * Asynchronous access to a script's saved revisions: listing them, loading one revision's code,
 * setting or clearing a tag, reading the limits for tagged and untagged revisions, and removing
 * revisions over those limits. A change listener can be registered, and the provider is closeable.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.toschart.core.Closeable;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptRevisionsProvider extends Closeable {

    @NotNull
    CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions();

    @NotNull
    CompletionStage<String> loadRevisionCode(String revisionId);

    void setScriptRevisionsListener(@NotNull Runnable listener);

    CompletionStage<Void> updateRevisionTag(@NotNull String revisionId, @Nullable String tag);

    CompletionStage<RevisionsSettings> loadRevisionsSettings();

    CompletionStage<Void> removeRevisionsExceedingLimit();

    interface RevisionsSettings {

        int getNonTaggedRevisionsLimit();

        int getTaggedRevisionsLimit();
    }
}
