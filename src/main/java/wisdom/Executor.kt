/*
 * Evaluates a parsed expression tree into a plain Kotlin value by recursing through each node kind
 * in one large when. Literals yield their values; operators evaluate both operands, and arithmetic
 * goes through the evalNumber helpers, which turn operands into doubles. Built-in list functions
 * bind lambda parameters in a new environment per item and evaluate the lambda body there. Date
 * functions, unknown function names and unbound variables are passed to the ResolutionResource.
 * Named routines are expanded inline, and the shared evaluationStack set is added to before and
 * removed from after each expansion, so a routine that refers to itself resolves to null instead
 * of looping.
 */
package wisdom

import wisdom.ast.ArrayPrimitive
import wisdom.ast.BinaryOperation
import wisdom.ast.BooleanLiteral
import wisdom.ast.FunctionCall
import wisdom.ast.InvalidExpression
import wisdom.ast.LambdaDefinition
import wisdom.ast.LogicalOperation
import wisdom.ast.MathematicalOperation
import wisdom.ast.Node
import wisdom.ast.NumericLiteral
import wisdom.ast.ObjectPrimitive
import wisdom.ast.Operator
import wisdom.ast.PropertyAccess
import wisdom.ast.StringLiteral
import wisdom.ast.UndefinedLiteral
import wisdom.ast.VariableReference

/**
 *
 * Evaluate an abstract syntax tree into a value.
 *
 * @param routines Named expressions that variable references can resolve to.
 * @param resource Provides the functions, the variable getter and the resolution handlers.
 * @param environment Variables bound in the current scope.
 * @param evaluationStack Routines currently being evaluated, used to stop recursive references.
 */

fun Node.eval(
  routines: Map<String, Node>,
  resource: ResolutionResource,
  environment: VariableEvaluationEnvironment,
  evaluationStack: MutableSet<String> = mutableSetOf()
): Any? =
  when (val node = this) {
    is NumericLiteral -> node.value
    is StringLiteral -> node.value
    is BooleanLiteral -> node.value
    is UndefinedLiteral -> UndefinedValue

    is MathematicalOperation ->
      evalNumber(node, routines, resource, environment, evaluationStack)?.let { (l, r) ->
        when (node.operator) {
          Operator.Mathematical.Additive.Plus -> l + r
          Operator.Mathematical.Additive.Minus -> l - r
          Operator.Mathematical.Multiplicative.Times -> l * r
          // A divisor of exactly 0.0 yields null rather than Infinity or NaN; operands that are
          // not numbers have already become 0.0, so 5 / "x" also yields null.
          Operator.Mathematical.Multiplicative.Divide -> if (r == 0.0) null else l / r
        }
      }

    is LogicalOperation ->
      when (node.operator) {
        Operator.Logical.Equals ->  {
          val left = node.left.eval(routines, resource, environment, evaluationStack)
          val right = node.right.eval(routines, resource, environment, evaluationStack)

          // The branch order matters: list and map pairs and the null/UndefinedValue pairs are
          // decided before the generic == check.
          when {
            // Two lists, or two maps, are never equal here, even with identical contents, so [1]
            // == [1] is false.
            left is List<*> && right is List<*> -> false
            left is Map<*, *> && right is Map<*, *> -> false
            (left == null && right == UndefinedValue) ||
              (left == UndefinedValue && right == null) -> false
            left == UndefinedValue && right == UndefinedValue -> true
            // Numbers are compared as doubles, so an Int 1 and a Double 1.0 are equal.
            left is Number && right is Number -> left.toDouble() == right.toDouble()
            left == right -> true
            else -> false
          }
        }
        Operator.Logical.NotEquals -> {
          val left = node.left.eval(routines, resource, environment, evaluationStack)
          val right = node.right.eval(routines, resource, environment, evaluationStack)

          // Mirrors the Equals branch with each result inverted, so two lists are always not-equal
          // and null != UndefinedValue is true.
          when {
            left is List<*> && right is List<*> -> true
            left is Map<*, *> && right is Map<*, *> -> true
            (left == null && right == UndefinedValue) ||
              (left == UndefinedValue && right == null) -> true
            left == UndefinedValue && right == UndefinedValue -> false
            left is Number && right is Number -> left.toDouble() != right.toDouble()
            left != right -> true
            else -> false
          }
        }
        // The ordering operators only compare numbers; any other operand pair, such as two
        // strings, gives false rather than an error.
        Operator.Logical.Lesser ->
          node.left.eval(routines, resource, environment, evaluationStack).let { l ->
            node.right.eval(routines, resource, environment, evaluationStack).let { r ->
              if (l is Number && r is Number) l.toDouble() < r.toDouble() else false
            }
          }
        Operator.Logical.LessOrEqual ->
          node.left.eval(routines, resource, environment, evaluationStack).let { l ->
            node.right.eval(routines, resource, environment, evaluationStack).let { r ->
              if (l is Number && r is Number) l.toDouble() <= r.toDouble() else false
            }
          }
        Operator.Logical.Greater ->
          node.left.eval(routines, resource, environment, evaluationStack).let { l ->
            node.right.eval(routines, resource, environment, evaluationStack).let { r ->
              if (l is Number && r is Number) l.toDouble() > r.toDouble() else false
            }
          }
        Operator.Logical.GreatOrEqual ->
          node.left.eval(routines, resource, environment, evaluationStack).let { l ->
            node.right.eval(routines, resource, environment, evaluationStack).let { r ->
              if (l is Number && r is Number) l.toDouble() >= r.toDouble() else false
            }
          }
      }

    is FunctionCall -> when (node.name) {
      "filter" -> {
        /*
          the filter function takes two arguments: a list of items, and the lambda body
          evaluated for the current item.

          Items whose lambda result is truthy are kept; without a lambda the list is
          returned as is.
         */
        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // A first argument that is not a list makes filter return null.
        val items = (args.getOrNull(0) as? List<Any?>) ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition ?: return items

        // A new environment is built from the enclosing one for each item. With no lambda
        // parameters the item is bound as "it"; with one parameter it gets that name; with two or
        // more, the first two receive the item and its zero-based index.
        items.filterIndexed { index, value ->
          val env = VariableEvaluationEnvironment(environment)

          when {
            lambda.args.isEmpty() -> env.put("it", value)
            lambda.args.size == 1 -> env.put(lambda.args[0], value)
            else -> {
              env.put(lambda.args[0], value)
              env.put(lambda.args[1], index)
            }
          }

          // Truthiness: booleans count as they are, numbers when non-zero, strings when non-empty,
          // and any other value when it is not null.
          when (val r = lambda.body.eval(routines, resource, env, evaluationStack)) {
            is Boolean -> r
            is Number -> r.toDouble() != 0.0
            is String -> r.isNotEmpty()
            else -> r != null
          }
        }
      }

      "reduce" -> {
        /*
        reduce takes three arguments:
        The first, the list of items that will be visited
        The second is the lambda, that creates the accumulator value,
        The third is the "initial" value for the accumulator (an empty string by default)

        Without a lambda and with a string initial value, the items (or their "text1"
        entry when they are maps) are joined into a single string.
         */

        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // Only the list argument is required; a missing lambda or a missing initial value is
        // handled below.
        val items = args.getOrNull(0) as? List<*> ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition
        // Without a third argument the accumulator starts as "", which also selects the
        // string-joining path when there is no lambda.
        val accumulator = args.getOrNull(2) ?: ""

        if (lambda == null)
          return if (accumulator is String)
            // Null items, and maps without a "text1" entry, are dropped before joining, so
            // [{text1:"a"}, "b", null] gives "ab".
            items.mapNotNull { item ->
              if (item is Map<*, *>)
                item["text1"]
              else
                item
            }.joinToString("")
          else
            accumulator

        // The first lambda parameter receives the accumulator, or it is bound as "acc" when there
        // are none; the second receives the item, or it is bound as "item". A lambda with one
        // parameter therefore still sees the item under "item".
        items.fold(accumulator) { acc, item ->
          val env = VariableEvaluationEnvironment(environment)

          if (lambda.args.isNotEmpty())
            env.put(lambda.args[0], acc)
          else
            env.put("acc", acc)

          if (lambda.args.size >= 2)
            env.put(lambda.args[1], item)
          else
            env.put("item", item)

          // A null body result keeps the previous accumulator, so for items [1, 2] a step that
          // yields null for 2 leaves the result from 1.
          lambda.body.eval(routines, resource, env, evaluationStack) ?: acc
        }
      }

      "flatMap" -> {
        /*
          Like a map, except that the lambda must return a list and the results
          are flattened into a single-level list, not a nested list.
         */
        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // Unlike filter, flatMap returns null when the lambda is missing.
        val items = args.getOrNull(0) as? List<Any?>  ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition ?: return null

        // The results are collected into one mutable list shared across all steps; for [1, 2] with
        // x -> [x, x] the result is [1, 1, 2, 2].
        items.foldIndexed(mutableListOf<Any?>()) { index, acc, item ->
          val env = VariableEvaluationEnvironment(environment)

          when {
            lambda.args.isEmpty() ->
              env.put("it", item)
            lambda.args.size == 1 ->
              env.put(lambda.args[0], item)
            else -> {
              env.put(lambda.args[0], item)
              env.put(lambda.args[1], index)
            }
          }

          // A body result that is not a list, null included, throws IllegalArgumentException and
          // aborts the whole evaluation.
          lambda.body.eval(routines, resource, env, evaluationStack)
            .let {
              (it as? List<Any?> ?: throw IllegalArgumentException("Lambda body must return a list but ${lambda.body} was found"))
            }
            .let(acc::addAll)

          acc
        }

      }

      "day" -> {
        // Date functions evaluate every argument first and pass the list of values to the resource
        // function; unlike the default branch, failure markers are passed on rather than
        // short-circuiting.
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        // An unregistered function and a null result both make the call evaluate to null.
        resource.function("day")?.body?.invoke(args) ?: return null
      }

      "map" -> {
        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // map returns null when either the list or the lambda is missing, and the result keeps one
        // entry per item, nulls included.
        val items = args.getOrNull(0) as? List<*> ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition ?: return null

        items.mapIndexed { index, item ->
          val env = VariableEvaluationEnvironment(environment)

          when {
            lambda.args.isEmpty() ->
              env.put("it", item)
            lambda.args.size == 1 ->
              env.put(lambda.args[0], item)
            else -> {
              env.put(lambda.args[0], item)
              env.put(lambda.args[1], index)
            }
          }

          lambda.body.eval(routines, resource, env, evaluationStack)
        }
      }

      "now" ->
        resource
          .function("now")
          ?.body
          ?.invoke(emptyList())
          ?: return null

      "date" -> {
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        resource.function("date")?.body?.invoke(args) ?: return null
      }

      "some" -> {
        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // some uses the same parameter binding and truthiness rules as filter.
        val items = args.getOrNull(0) as? List<*> ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition

        // Without a lambda, some is true exactly when the list is non-empty; with one, it stops at
        // the first truthy item.
        if (lambda == null)
          items.isNotEmpty()
        else
          items.withIndex().any { (index, item) ->
            val env = VariableEvaluationEnvironment(environment)

            when {
              lambda.args.isEmpty() ->
                env.put("it", item)
              lambda.args.size == 1 ->
                env.put(lambda.args[0], item)
              else -> {
                env.put(lambda.args[0],  item)
                env.put(lambda.args[1],  index)
              }
            }

            when (val v = lambda.body.eval(routines, resource, env, evaluationStack)) {
              is Boolean -> v
              is Number -> v.toDouble() != 0.0
              is String -> v.isNotEmpty()
              else -> v != null
            }
          }
      }

      "year" -> {
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        resource.function("year")?.body?.invoke(args) ?: return null
      }

      "count" -> {
        val args = node.args.mapIndexed { index, expr ->
          if (index == 1 && expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // count shares the parameter binding and truthiness rules of filter and some.
        val items = args.getOrNull(0) as? List<*> ?: return null
        val lambda = args.getOrNull(1) as? LambdaDefinition

        // Without a lambda the result is the list size, so count([a, b, c]) is 3.
        if (lambda == null)
          items.size
        else
          items.withIndex().count { (index, item) ->
            val env = VariableEvaluationEnvironment(environment)

            when {
              lambda.args.isEmpty() ->
                env.put("it", item)
              lambda.args.size == 1 ->
                env.put(lambda.args[0], item)
              else -> {
                env.put(lambda.args[0],  item)
                env.put(lambda.args[1],  index)
              }
            }

            when (val v = lambda.body.eval(routines, resource, env, evaluationStack)) {
              is Boolean -> v
              is Number -> v.toDouble() != 0.0
              is String -> v.isNotEmpty()
              else -> v != null
            }
          }
      }

      "month" -> {
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        resource.function("month")?.body?.invoke(args) ?: return null
      }

      "dateSubtract" -> {
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        resource.function("dateSubtract")?.body?.invoke(args) ?: return null
      }

      "dateAdd" -> {
        val args = node.args.map {
          it.eval(routines, resource, environment, evaluationStack)
        }

        resource.function("dateAdd")?.body?.invoke(args) ?: return null
      }

      else -> {
        // Any lambda argument, in any position, is passed on unevaluated so the resource function
        // receives the LambdaDefinition itself.
        val args = node.args.map { expr ->
          if (expr is LambdaDefinition)
            expr
          else
            expr.eval(routines, resource, environment, evaluationStack)
        }

        // A NonExistentField or FormulaFailure among the arguments makes the call null without
        // invoking the function.
        if (args.any { it == NonExistentField || it == FormulaFailure }) return null

        resource.function(node.name)?.body?.invoke(args) ?: return null
      }
    }

    is LambdaDefinition -> node
    is ArrayPrimitive -> node.elements.map {
      // Each element is evaluated in order, and nulls and failure markers stay in the list as
      // elements.
      it.eval(routines, resource, environment, evaluationStack)
    }
    is ObjectPrimitive -> {
      // Keys are assigned in property order, so when a key appears twice the later value wins.
      val result = mutableMapOf<String, Any?>()
      for (property in node.properties) {
        result[property.key] = property.value.eval(routines, resource, environment, evaluationStack)
      }
      result
    }

    is VariableReference -> {
      val identifier = node.identifier

      // Lookup order: local bindings first, then named routines, then the resource's variable
      // getter. Local bindings do not notify the handlers.
      if (environment.contains(identifier)) {
        environment.resolve(identifier)
      } else {
        // A routine is evaluated in the caller's environment, so lambda parameters in scope at the
        // reference are visible inside it.
        val routine = routines[identifier]
        val result =
          if (routine != null) {
            // a routine already being evaluated resolves to null instead of recursing
            if (evaluationStack.contains(identifier)) {
              null
            } else {
              // Removing the name in finally keeps the stack balanced even when evaluation throws,
              // so the same routine can be expanded again later in a sibling branch.
              evaluationStack.add(identifier)
              try {
                routine.eval(routines, resource, environment, evaluationStack)
              } finally {
                evaluationStack.remove(identifier)
              }
            }
          } else {
            // With no getter registered, an unknown identifier resolves to null.
            resource.getter()?.body?.invoke(identifier)
          }

        // Every handler is told the identifier and its result for each routine or getter lookup,
        // including null results and repeated lookups of the same name.
        resource.handlers.forEach { handler ->
          handler(identifier, result)
        }

        result
      }
    }

    is InvalidExpression -> UndefinedValue

    is PropertyAccess -> {
      // A null target makes the whole access null before the property is examined.
      val obj = node.target.eval(routines, resource, environment, evaluationStack) ?: return null

      val property = node.property
      // A bare identifier after the dot is used as a literal key rather than looked up, so
      // obj.name reads the "name" entry; any other property expression is evaluated to obtain the
      // key.
      val key = (if (property is VariableReference)
        property.identifier
      else
        property.eval(routines, resource, environment, evaluationStack)) ?: return null

      // Numeric keys are truncated by toInt, so list[1.9] reads index 1; negative or out-of-range
      // indexes give null.
      when {
          // the object is a list and the index is a number
          obj is List<*> && key is Number -> if (key.toInt() >= 0 && key.toInt() < obj.size) obj[key.toInt()] else null

          // the object is a map and the key is a string
          obj is Map<*, *> && key is String -> obj[key]

          // the object can not be indexed by object fields
          key !is String -> null

          // the object is a map and the key is a string
          obj is Map<*, *> -> obj[key]

          // the object is a list but the key is not a number
          obj is List<*> -> null

          else -> null
      }
    }

}

/**
 * Evaluate an operand; failure markers are passed through, numbers are converted
 * to doubles and anything else becomes null.
 */
private fun evalNumber(
  node: Node,
  routines: Map<String, Node>,
  resource: ResolutionResource,
  environment: VariableEvaluationEnvironment,
  evaluationStack: MutableSet<String> = mutableSetOf()
): Any? =
  node.eval(routines, resource, environment, evaluationStack)
    .let {
      // The returns inside this lambda leave evalNumber itself (let is inline), so a failure
      // marker skips the number conversion below.
      when (it) {
        is FormulaFailure -> return FormulaFailure
        is UndefinedValue -> return UndefinedValue
        is NonExistentField -> return NonExistentField
        else -> it
      }
    }
    .let { it as? Number }
    ?.toDouble()

/**
 * Evaluate a pair of operands.
 * @param n A binary operation
 * @return A pair of operands evaluated to double values, where an operand that is not
 *  a number counts as 0.0, or null if one of them is a formula failure or a
 *  non-existent field.
 */

private fun evalNumber(
  n: BinaryOperation,
  routines: Map<String, Node>,
  resource: ResolutionResource,
  environment: VariableEvaluationEnvironment,
  evaluationStack: MutableSet<String> = mutableSetOf()
): Pair<Double, Double>? {
  // The right operand is not evaluated when the left one fails, so its variable handlers never run
  // in that case.
  val l = evalNumber(n.left, routines, resource, environment, evaluationStack)
  // UndefinedValue is not treated as a failure here; it falls through to the 0.0 default below.
  if (l is FormulaFailure || l is NonExistentField) return null
  val r = evalNumber(n.right, routines, resource, environment, evaluationStack)
  if (r is FormulaFailure || r is NonExistentField) return null
  // Anything that is not a Double becomes 0.0, so UndefinedValue + 3 gives 3.0 and "a" * 2 gives
  // 0.0.
  return ((l as? Double) ?: 0.0) to ((r as? Double) ?: 0.0)
}
