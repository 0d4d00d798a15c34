/*
 * Adapts many different one-argument operations to a single Function; kind, set at construction,
 * picks the operation that is applied to target. The cases cover graph edge lookups, string
 * escaping, map-entry and multimap transforms, recording a value, and type-name formatting.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.escape.Escaper;
import com.google.common.graph.AbstractNetwork;
import com.google.common.graph.AbstractValueGraph;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.ValueGraph;

import java.lang.reflect.Type;
import java.util.Map;

public final class FunctionAdapter implements Function {
	public final int kind;
	public final Object target;

	public FunctionAdapter(Object object, int n) {
		kind = n;
		target = object;
	}

	@Override
	public final Object apply(Object object) {
		return switch (kind) {
		case 0 -> ((AbstractNetwork)((NetworkAsGraph)((GraphEdgeSet)target).graph).network).incidentNodes(object);
		case 1 -> AbstractValueGraph.a((ValueGraph)target, (EndpointPair)object);
		case 2 -> ((Escaper)target).escape((String) object);
		case 3 -> {
			final var edgeSet = (TransposedEdgeSet) target;
			final var endpointPair = ((EndpointPair) object);
			// swaps the endpoints of the edge
			yield EndpointPair.of(((TransposedGraph) edgeSet.graph).delegate,
					endpointPair.nodeV(), endpointPair.nodeU());
		}
		// Kind 4 stores the argument in lastValue and returns it unchanged, so the value passes
		// through while being recorded.
		case 4 -> {
			((ValueRecorder) target).lastValue.set(object);
			yield object;
		}
		case 5 -> Maps.d((Maps.EntryTransformer)target, (Map.Entry)object);
		case 6 -> ((Multimap) target).get(object);
		case 7 -> {
			final var transformed = (com.google.common.collect.e2) target;
			final var entry = (Map.Entry) object;
			yield transformed.b.transformEntry(entry.getKey(), entry.getValue());
		}
		// Any kind outside 0 to 7 falls through to type-name formatting of a Type.
		default -> ((TypeNameFormatter) target).typeName((Type) object);
		};
	}
}
