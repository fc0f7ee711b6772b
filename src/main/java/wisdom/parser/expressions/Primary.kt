/*
 * Parses the highest-precedence expressions (grouped expressions, array and object literals,
 * identifiers and function calls, with literals as the fallback) and then applies any chain of dot
 * accesses to the result. The parser extension dispatches on the lookahead token to one of the
 * private helpers, which each consume tokens from the shared parser and call back into the
 * parser's general expression entry point for nested sub-expressions. Dot accesses fold left, so
 * `a.b.c` becomes `PropertyAccess(PropertyAccess(a, b), c)`.
 */
package wisdom.parser.expressions

import wisdom.LexedToken
import wisdom.Parser
import wisdom.Token
import wisdom.ast.ArrayPrimitive
import wisdom.ast.Expression
import wisdom.ast.FunctionCall
import wisdom.ast.InvalidExpression
import wisdom.ast.NumericLiteral
import wisdom.ast.ObjectPrimitive
import wisdom.ast.ObjectProperty
import wisdom.ast.PropertyAccess
import wisdom.ast.VariableReference
import wisdom.parser.literal
import wisdom.parser.reserved

internal fun Parser.primaryExpression(): Expression {
    // Any token not matched here is handed to the literal parser, so unknown tokens surface from
    // there rather than from this dispatch.
    var node = when (lookahead?.type) {
        is Token.LeftParenthesis -> parenthesizedExpression(this)
        is Token.LeftSquareBrace -> primitiveArray(this)
        is Token.LeftCurlyBrace -> primitiveObject(this)
        is Token.Identifier -> referenceNode(this)
        else -> literal()
    }
    // Each pass wraps the node built so far, which makes the chain left-nested and lets a dot
    // follow any primary, such as a call result or a grouped expression.
    while (lookahead?.type == Token.Dot) {
        consume(Token.Dot::class)
        
        val property = when (lookahead?.type) {
            is Token.Identifier -> {
                val identifier = consume(Token.Identifier::class)
                VariableReference(identifier.type.name)
            }
            is Token.Number -> {
                // A number after the dot allows index-style access like `list.0`, stored as a
                // numeric property instead of a name.
                val literal = consume(Token.Number::class)
                NumericLiteral(literal.type.value)
            }
            else -> error("Expected identifier or number after dot")
        }
        
        node = PropertyAccess(node, property)
    }
    
    return node
}

private fun referenceNode(parser: Parser): Expression {
    // The identifier is consumed before looking ahead, so the next token decides between a call
    // and a plain reference.
    val identifier = parser.consume(Token.Identifier::class)
    // If a parenthesis is the next token, this is a function call
    if (parser.lookahead?.type == Token.LeftParenthesis) {
        parser.consume(Token.LeftParenthesis::class)
        val args = mutableListOf<Expression>()
        // Commas are taken when present but not required, so a trailing comma before the closing
        // parenthesis is accepted.
        while (parser.lookahead?.type != Token.RightParenthesis) {
            args.add(parser.expression())
            
            // If a comma is the next token, consume it
            if (parser.lookahead?.type == Token.Comma) {
                parser.consume(Token.Comma::class)
            }
        }
        parser.consume(Token.RightParenthesis::class)
        return FunctionCall(
            identifier.type.name,
            args
        )
        
    }
    
    // If this is a reserved keyword at this stage, it is not a variable reference
    val isReserved = reserved.any { reserved ->
        reserved.equals(identifier.type.name, ignoreCase = true)
    }
    
    // Reserved words, compared case-insensitively, become an InvalidExpression node instead of
    // throwing, so parsing continues; call names are not checked because a call returns earlier.
    if (isReserved) {
        return InvalidExpression(
            identifier.type.name,
            "Identifier '${identifier.type.name}' is reserved and cannot be used as a variable."
        )
    }
    
    // Otherwise, this is just a variable reference
    return VariableReference(identifier.type.name)
}

/**
 * Parses `[e1, e2, ...]` into an ArrayPrimitive; `[]` yields an empty element list, and separators
 * follow the same optional-comma rule as call arguments.
 */
private fun primitiveArray(parser: Parser): ArrayPrimitive {
    parser.consume(Token.LeftSquareBrace::class)
    val elements = mutableListOf<Expression>()
    while (parser.lookahead?.type != Token.RightSquareBrace) {
        elements.add(parser.expression())
        
        // If a comma is the next token, consume it
        if (parser.lookahead?.type == Token.Comma) {
            parser.consume(Token.Comma::class)
        }
    }
    parser.consume(Token.RightSquareBrace::class)
    return ArrayPrimitive(elements)
}

/**
 * Parses `{key: value, ...}`; keys may be bare identifiers or quoted text, and repeated keys are
 * all kept in source order.
 */
private fun primitiveObject(parser: Parser): ObjectPrimitive {
    parser.consume(Token.LeftCurlyBrace::class)
    val properties = mutableListOf<ObjectProperty>()
    
    while (parser.lookahead?.type != Token.RightCurlyBrace) {
        val key = when (parser.lookahead?.type) {
            is Token.Identifier -> {
                val identifier = parser.consume(Token.Identifier::class)
                identifier.type.name
            }
            is Token.Text -> {
                // For string literals as keys
                val text = parser.consume(Token.Text::class)
                text.type.value
            }
            else -> error("Expected identifier or string literal for object property key")
        }
        
        // After the key, we should have a colon
        parser.consume(Token.Colon::class)
        
        // Now parse the value expression
        val value = parser.expression()
        
        properties.add(ObjectProperty(key, value))
        
        // If a comma is the next token, consume it
        if (parser.lookahead?.type == Token.Comma) {
            parser.consume(Token.Comma::class)
        }
    }
    
    parser.consume(Token.RightCurlyBrace::class)
    return ObjectPrimitive(properties)
}

/**
 * The parentheses leave no node of their own; grouping is kept only by the shape of the returned
 * subtree.
 */
private fun parenthesizedExpression(parser: Parser): Expression {
    parser.consume(Token.LeftParenthesis::class)
    val expr = parser.expression()
    parser.consume(Token.RightParenthesis::class)
    return expr
}
