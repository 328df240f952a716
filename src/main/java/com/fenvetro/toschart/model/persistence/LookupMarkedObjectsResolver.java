/*
 * Value resolver wrapper: each getValue call delegates to the wrapped resolver. When the result's
 * runtime class carries RequiresAfterDeserializationAction, it records that object in an
 * identity-based set, so distinct but equal objects are each kept and none is added twice. Null
 * results pass through unrecorded. decodeObject installs it and reads the set once reading ends.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ValueResolver;

import java.beans.Expression;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class LookupMarkedObjectsResolver implements ValueResolver {

	private final ValueResolver baseResolver;
	private final Set<Object> markedObjects = Collections.newSetFromMap(new IdentityHashMap<>());

	public LookupMarkedObjectsResolver(ValueResolver baseResolver) {
		this.baseResolver = baseResolver;
	}

	@Override
	public Object getValue(Expression exp) throws Exception {
		final Object value = baseResolver.getValue(exp);
		if (value != null && value.getClass().isAnnotationPresent(RequiresAfterDeserializationAction.class)) {
			markedObjects.add(value);
		}
		return value;
	}

	Collection<Object> getMarkedObjects() {
		return Collections.unmodifiableSet(markedObjects);
	}
}
