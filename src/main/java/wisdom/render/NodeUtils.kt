/*
 * Turns a parsed library and its expression tree into an indented, multi-line text dump for
 * inspection. The public Node extension dispatches on the concrete node type to a private renderer
 * per type, and each renderer calls back into that extension for its children with a deeper depth.
 * Indentation is always `depth * tab` spaces, so with the default tab of 2 a node at depth 3
 * starts with 6 spaces.
 */
package wisdom.render

import wisdom.ast.ArrayPrimitive
import wisdom.ast.BinaryOperation
import wisdom.ast.BooleanLiteral
import wisdom.ast.FunctionCall
import wisdom.ast.InvalidExpression
import wisdom.ast.LambdaDefinition
import wisdom.ast.Library
import wisdom.ast.Node
import wisdom.ast.NumericLiteral
import wisdom.ast.ObjectPrimitive
import wisdom.ast.PropertyAccess
import wisdom.ast.StringLiteral
import wisdom.ast.UndefinedLiteral
import wisdom.ast.VariableReference

/**
 * Writes each routine on its own line one level deeper than the wrapper, with the routine's node
 * rendered at that same depth after its name.
 */
fun Library.render(depth: Int = 0, tab: Int = 2): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("Executable(")
    routines.forEach { (name, node) ->
        append(" ".repeat((depth + 1) * tab))
        appendLine("$name: ${node.render(depth + 1, tab)}")
    }
    append(" ".repeat(depth * tab))
    append(")")
}

/**
 * The `when` is used as a value with no else branch, so every new Node subtype must get a branch
 * here before the code compiles.
 */
fun Node.render(depth: Int = 0, tab: Int = 2): String = when (this) {
    is BinaryOperation -> render(this, depth, tab)
    is NumericLiteral -> render(this, depth, tab)
    is StringLiteral -> render(this, depth, tab)
    is BooleanLiteral -> render(this, depth, tab)
    is UndefinedLiteral -> render(this, depth, tab)
    is FunctionCall -> render(this, depth, tab)
    is ArrayPrimitive -> render(this, depth, tab)
    is LambdaDefinition -> render(this, depth, tab)
    is VariableReference -> render(this, depth, tab)
    is InvalidExpression -> render(this, depth, tab)
    is PropertyAccess -> render(this, depth, tab)
    is ObjectPrimitive -> render(this, depth, tab)
}

/**
 * Leaf renderers emit a single line without a trailing line break, leaving line ends to the
 * parent.
 */
private fun render(variableReference: VariableReference, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("VariableReference(identifier=${variableReference.identifier})")
}

private fun render(invalidExpression: InvalidExpression, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("InvalidExpression(keyword=${invalidExpression.keyword}, message=\"${invalidExpression.message}\")")
}

/**
 * A child rendered after a label like `target:` still prefixes its own indentation, so at depth 0
 * the line reads `  target:   VariableReference(...)`.
 */
private fun render(propertyAccess: PropertyAccess, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("PropertyAccess(")
    append(" ".repeat((depth + 1) * tab))
    appendLine("target: ${propertyAccess.target.render(depth + 1, tab)}")
    append(" ".repeat((depth + 1) * tab))
    appendLine("property: ${propertyAccess.property.render(depth + 1, tab)}")
    append(" ".repeat(depth * tab))
    append(")")
}

private fun render(lambdaDefinition: LambdaDefinition, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("LambdaDefinition(")
    // Parameter names are listed inside parentheses using the separator as written, so args `x`
    // and `y` print as `(x ,y)`.
    append(lambdaDefinition.args.joinToString(" ,", prefix = "(", postfix = ")"))
    appendLine(" =>")
    // The body goes two levels deeper than the lambda and starts on its own line after the arrow.
    append(lambdaDefinition.body.render(depth + 2, tab))
    appendLine()
    append(" ".repeat(depth * tab))
    // Unlike the other renderers, this output ends with a line break after the closing
    // parenthesis.
    appendLine(")")
}

private fun render(arrayPrimitive: ArrayPrimitive, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("ArrayPrimitive(")
    append(" ".repeat((depth + 1) * tab))
    appendLine("elements: [")
    // Every element, including the last, is followed by a comma and a line break.
    arrayPrimitive.elements.forEach { element ->
        append(element.render(depth + 2, tab))
        appendLine(",")
    }
    append(" ".repeat((depth + 1) * tab))
    appendLine("]")
    append(" ".repeat(depth * tab))
    append(")")
}

private fun render(functionCall: FunctionCall, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("FunctionCall(")
    append(" ".repeat((depth + 1) * tab))
    appendLine("name: ${functionCall.name}")
    append(" ".repeat((depth + 1) * tab))
    appendLine("args: [")
    // Commas go between arguments only, and the line break after the loop closes the last
    // argument's line; with no arguments that line break leaves an empty line before `]`.
    functionCall.args.forEachIndexed { index, arg ->
        append(arg.render(depth + 2, tab))
        if (index != functionCall.args.lastIndex) {
            appendLine(",")
        }
    }
    appendLine()
    append(" ".repeat((depth + 1) * tab))
    appendLine("]")
    append(" ".repeat(depth * tab))
    append(")")
}

private fun render(binaryOperation: BinaryOperation, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("BinaryOperation(")
    append(" ".repeat((depth + 1) * tab))
    appendLine("operator: ${binaryOperation.operator}")
    append(" ".repeat((depth + 1) * tab))
    // The padding after `left:` and `right:` lines the operand text up under the operator value.
    appendLine("left:     ${binaryOperation.left.render(depth + 1, tab)}")
    append(" ".repeat((depth + 1) * tab))
    appendLine("right:    ${binaryOperation.right.render(depth + 1, tab)}")
    append(" ".repeat(depth * tab))
    append(")")
}

private fun render(numericLiteral: NumericLiteral, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("NumericLiteral(value=${numericLiteral.value})")
}

private fun render(stringLiteral: StringLiteral, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("StringLiteral(value=${stringLiteral.value})")
}

private fun render(booleanLiteral: BooleanLiteral, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    append("BooleanLiteral(value=${booleanLiteral.value})")
}

private fun render(undefinedLiteral: UndefinedLiteral, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    // Prints the fixed text `undefined` without reading any value from the node.
    append("UndefinedLiteral(value=undefined)")
}

private fun render(objectPrimitive: ObjectPrimitive, depth: Int, tab: Int): String = buildString {
    append(" ".repeat(depth * tab))
    appendLine("ObjectPrimitive(")
    append(" ".repeat((depth + 1) * tab))
    appendLine("properties: {")
    objectPrimitive.properties.forEach { property ->
        append(" ".repeat((depth + 2) * tab))
        append("${property.key}: ${property.value.render(depth + 2, tab)}")
        // As with arrays, each property including the last ends with a comma and a line break.
        appendLine(",")
    }
    append(" ".repeat((depth + 1) * tab))
    appendLine("}")
    append(" ".repeat(depth * tab))
    append(")")
}
