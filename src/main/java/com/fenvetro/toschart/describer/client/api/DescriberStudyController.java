package com.fenvetro.toschart.describer.client.api;

import java.util.List;

/**
 * Describer study controller.
 *
 * <p>It is used to delegate the study addition to the service implemented in mixins.
 */
public interface DescriberStudyController {
    /**
     * Invokes the study addition function in mixins.
     *
     * @param studyInfos the study descriptors to add
     */
    void addDescriberStudies(List<DescriberStudyInfo> studyInfos);
}
