/*
 * A Program is a Library built from a map of routine names to nodes.
 */
package wisdom.ast

class Program(routines: Map<String, Node>) : Library(routines)
