// kotlinx-serialization's JSON tree reader (JsonTreeReader), a copy of that library's internals
// that the decompiler merged into DialogBuilder as one of its roles. No file constructs it; it is
// kept here, out of the build, because its lexer and trampoline are internals of kotlinx and
// kotlin that the tree lacks (see README).
package unnamed

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Every reader method casts target back to the JsonTokenLexer that the constructor stored there,
 * so a reader is only usable once that constructor has run.
 */
class JsonTreeReader {
    var kind = 0
    var index = 0
    var target: Any? = null

    /**
     * JSON reader role: index counts the current object nesting depth and starts at 0.
     */
    constructor(settings: JsonSettings, c: JsonTokenLexer) {
        kind = 8
        target = c
    }

    /**
     * Dispatches on the peeked token: 1 and 0 are read as quoted and unquoted values, 6 as an
     * object and 8 as an array. Anything else fails.
     */
    fun readElement(): JsonNode {
        val lexer = target as JsonTokenLexer
        // Every branch below starts at this token: readValue reads it as content, while the object
        // branch and readArray consume it themselves.
        val token = lexer.peekToken()
        if (token.toInt() == 1) {
            return readValue(true)
        }
        if (token.toInt() == 0) {
            return readValue(false)
        }
        if (token.toInt() == 6) {
            var element: JsonNode
            // index tracks object depth. On reaching 200, the rest of this object is read on the
            // trampoline loop below instead of by recursion, so very deep input does not overflow
            // the call stack.
            if (++index != 200) {
                var next = lexer.consumeToken(6.toByte())
                // A comma right after the opening token is rejected.
                if (lexer.peekToken().toInt() == 4) {
                    lexer.fail("Unexpected leading comma")
                }
                // LinkedHashMap keeps keys in input order. A repeated key keeps its first position
                // but takes the later value, so {"a":1,"b":2,"a":3} reads as a=3, b=2.
                val entries = LinkedHashMap<String, JsonNode>()
                while (lexer.hasValue()) {
                    val key = lexer.readQuotedString()
                    lexer.consumeToken(5.toByte())
                    // The value is read by recursing into readElement, so a nested object raises
                    // index again before this object finishes.
                    entries.put(key, readElement())
                    // After each value, a comma (4) continues and a closing token (7) ends the
                    // object. Anything else fails.
                    next = lexer.consumeToken()
                    if (next.toInt() == 4) {
                        continue
                    }
                    if (next.toInt() != 7) {
                        lexer.fail("Expected end of the object or comma")
                    }
                    break
                }
                // next still holds the opening token only when the loop never ran, that is for an
                // empty object, so its closing token is consumed here. A leftover comma means
                // input like {"a":1,}.
                if (next.toInt() == 6) {
                    lexer.consumeToken(7.toByte())
                } else if (next.toInt() == 4) {
                    lexer.reportTrailingComma("object")
                }
                element = JsonObjectNode(entries)
            } else {
                // nesting too deep for the call stack: continue the object on a trampoline loop
                val block = DeepReadBlock(this, null)
                val undefined = undefinedResult
                val scope = DeepRecursionScope()
                scope.block = block
                scope.continuation = scope
                scope.result = undefined
                // The loop ends when no continuation remains. An undefined result means the next
                // step must run; otherwise the pending result is handed to the continuation.
                while (true) {
                    val result = scope.result
                    val continuation = scope.continuation
                    if (continuation == null) {
                        // When the chain is done, result holds either the element or a failure.
                        // throwOnFailure rethrows a failure here, so an error in deep input leaves
                        // readElement just as it would on the recursive path.
                        throwOnFailure(result)
                        element = result as JsonNode
                        break
                    }
                    if (undefined == result) {
                        val outcome: Any?
                        try {
                            val current = scope.block
                            // Each pass builds a new block over the same reader, bound to the
                            // continuation that waits for its value.
                            val step = DeepReadBlock(current.reader, continuation)
                            step.scope = scope
                            outcome = step.invokeSuspend(UnitValue.instance)
                        } catch (e: Throwable) {
                            // An exception from a step does not leave the loop; it is delivered to
                            // the waiting continuation as a failure, and the loop goes on.
                            continuation.resumeWith(FailureResult(e))
                            continue
                        }
                        // A suspended outcome means the step is waiting for a nested value, so
                        // nothing is resumed and the next pass picks up the scope's new state.
                        if (outcome !== CoroutineMarker.COROUTINE_SUSPENDED) {
                            continuation.resumeWith(outcome)
                        }
                        continue
                    }
                    // The result is cleared before it is delivered, so the same value is never
                    // handed on twice.
                    scope.result = undefined
                    continuation.resumeWith(result)
                }
            }
            // This runs after both paths, so the depth is restored after every object.
            index--
            return element
        }
        // Any token other than 8 fails here, and describeToken names that token in the message.
        if (token.toInt() != 8) {
            lexer.fail("Cannot read Json element because of unexpected " + describeToken(token))
        }
        return readArray()
    }

    /**
     * Expects the lexer at the array's opening token. For an empty array, token stays 8, so the
     * closing 9 is consumed after the loop. A final comma is reported as trailing.
     */
    fun readArray(): JsonArrayNode {
        val lexer = target as JsonTokenLexer
        var token = lexer.consumeToken()
        if (lexer.peekToken().toInt() == 4) {
            lexer.fail("Unexpected leading comma")
        }
        val elements = ArrayList<JsonNode>()
        while (lexer.hasValue()) {
            // Elements go through readElement, and arrays never change index, so only object
            // nesting counts toward the 200 limit; arrays alone never switch to the trampoline
            // loop.
            elements.add(readElement())
            token = lexer.consumeToken()
            if (token.toInt() != 4) {
                if (token.toInt() != 9) {
                    lexer.fail("Expected end of the array or comma", lexer.position)
                }
            }
        }
        if (token.toInt() == 8) {
            lexer.consumeToken(9.toByte())
        } else if (token.toInt() == 4) {
            lexer.reportTrailingComma("array")
        }
        return JsonArrayNode(elements)
    }

    /**
     * Same grammar as the object branch of readElement, but child values come from scope.recurse,
     * so nesting does not grow the call stack.
     */
    suspend fun readObjectDeep(scope: DeepRecursionScope): JsonNode {
        val lexer = target as JsonTokenLexer
        // Unlike readElement's object branch, this path leaves index unchanged.
        var token = lexer.consumeToken(6.toByte())
        if (lexer.peekToken().toInt() == 4) {
            lexer.fail("Unexpected leading comma")
        }
        val entries = LinkedHashMap<String, JsonNode>()
        while (lexer.hasValue()) {
            val key = lexer.readQuotedString()
            lexer.consumeToken(5.toByte())
            // recurse returns Any?, so the value is cast to JsonNode before it is stored.
            entries.put(key, scope.recurse() as JsonNode)
            token = lexer.consumeToken()
            if (token.toInt() == 4) {
                continue
            }
            if (token.toInt() != 7) {
                lexer.fail("Expected end of the object or comma")
            }
            break
        }
        if (token.toInt() == 6) {
            lexer.consumeToken(7.toByte())
        } else if (token.toInt() == 4) {
            lexer.reportTrailingComma("object")
        }
        return JsonObjectNode(entries)
    }

    /**
     * Only an unquoted null becomes the null node. A quoted "null" stays a string literal.
     */
    fun readValue(isString: Boolean): JsonPrimitiveNode {
        val lexer = target as JsonTokenLexer
        // isString picks the lexer read: readElement passes true for token 1 and false for token
        // 0.
        val content: String = if (!isString) lexer.readLenientString() else lexer.readQuotedString()
        if (!isString && content == "null") {
            return JsonNullNode.INSTANCE
        }
        // isString is kept on the literal, so a quoted "12" and an unquoted 12 stay different
        // values.
        return JsonLiteralNode(content, isString)
    }
}
