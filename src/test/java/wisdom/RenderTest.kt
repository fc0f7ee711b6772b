/*
 * Checks that a parsed program renders as an indented tree of its nodes, with a bare node
 * rendering in one line.
 */
package wisdom

import kotlin.test.Test
import kotlin.test.assertEquals
import wisdom.render.render

class RenderTest {
    @Test
    fun printsTheTree() {
        assertEquals(
            """
            Executable(
              total:   BinaryOperation(
                operator: Times
                left:         VariableReference(identifier=price)
                right:        NumericLiteral(value=2.0)
              )
            )
            """.trimIndent(),
            parse("total" to "price * 2")!!.render()
        )
        // A single node renders like its data-class string, with no indentation.
        assertEquals("StringLiteral(value=a)", parse("'a'").routines.getValue("main").render())
    }
}
