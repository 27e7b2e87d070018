/*
 * Widens a parsed SELECT query so that every variable used in its triple patterns is also
 * returned, and remembers which variables the caller originally asked for. The constructor records
 * the result variables first. It then walks all triple patterns and adds each missing variable,
 * then records the result variables again. asSparqlString renders the widened query.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import eu.cysaria.sdk.api.generic.sparql.model.GraphNode;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yasoop.parser.ParseException;

public class AllVariablesQueryWrapper {
    private final List<String> originalVariables = new ArrayList<>();
    private final List<String> allVariables = new ArrayList<>();

    private final SelectQuery parsedQuery;

    public AllVariablesQueryWrapper(SelectQuery query) {
        parsedQuery = query;
        // Must run before the triple loop, so that originalVariables holds only the projection as
        // written.
        extractVariables(originalVariables);
        for (TriplePattern triple: parsedQuery.getQueryPattern().getAllTriples()) {
            addVariable(parsedQuery, triple.getSubject());
            addVariable(parsedQuery, triple.getObject());
            addVariable(parsedQuery, triple.getPredicate());
        }
        extractVariables(allVariables);
    }

    public AllVariablesQueryWrapper(String originalQuery) throws ParseException {
        this(new SparqlQueryParser().create(originalQuery));
    }

    public String asSparqlString() {
        return parsedQuery.asSparqlString();
    }

    public List<String> getOriginalVariables() {
        return originalVariables;
    }

    public Object getAllVariables() {
        return allVariables;
    }

    private void addVariable(SelectQuery query, GraphNode node) {
        // Only variables not already returned are added, so a variable such as ?s that appears in
        // two patterns is added once.
        if (node instanceof Variable && !query.shouldReturnVariable((Variable) node)) {
            query.addResultVariable(((Variable)node).getName());
        }
    }

    private void extractVariables(List<String> variables) {
        for (Variable var: parsedQuery.getResultVariables()) {
            variables.add(var.getName());
        }
    }
}
