// Part of the stand-in for the app's server (see StubServer.kt): a small JSON reader/writer, so the
// stand-in needs only the JDK and the Kotlin standard library.
package stubserver

/** Parses JSON into Map (insertion order) / List / String / Long / Double / Boolean / null. */
internal object Json {
    fun parse(text: String): Any? {
        val reader = Reader(text)
        val value = reader.value()
        reader.ws()
        require(reader.i == text.length) { "trailing text at ${reader.i}" }
        return value
    }

    fun write(value: Any?): String = StringBuilder().also { write(it, value) }.toString()

    private fun write(sb: StringBuilder, v: Any?) {
        when (v) {
            null -> sb.append("null")
            is String -> quote(sb, v)
            is Boolean, is Int, is Long -> sb.append(v)
            is Number -> {
                val d = v.toDouble()
                if (d % 1.0 == 0.0 && kotlin.math.abs(d) < 1e15) sb.append(d.toLong()) else sb.append(d)
            }
            is Map<*, *> -> {
                sb.append('{')
                v.entries.forEachIndexed { i, (k, item) ->
                    if (i > 0) sb.append(',')
                    quote(sb, k.toString()); sb.append(':'); write(sb, item)
                }
                sb.append('}')
            }
            is Iterable<*> -> {
                sb.append('[')
                v.forEachIndexed { i, item -> if (i > 0) sb.append(','); write(sb, item) }
                sb.append(']')
            }
            else -> quote(sb, v.toString())
        }
    }

    private fun quote(sb: StringBuilder, s: String) {
        sb.append('"')
        for (c in s) when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c < ' ' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
        sb.append('"')
    }

    private class Reader(val s: String) {
        var i = 0

        fun ws() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        private fun expect(c: Char) {
            ws()
            require(i < s.length && s[i] == c) { "expected '$c' at $i" }
            i++
        }

        fun value(): Any? {
            ws()
            require(i < s.length) { "unexpected end" }
            return when (s[i]) {
                '{' -> obj()
                '[' -> arr()
                '"' -> str()
                't' -> literal("true", true)
                'f' -> literal("false", false)
                'n' -> literal("null", null)
                else -> num()
            }
        }

        private fun literal(word: String, v: Any?): Any? {
            require(s.startsWith(word, i)) { "bad literal at $i" }
            i += word.length
            return v
        }

        private fun obj(): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            expect('{'); ws()
            if (s[i] == '}') { i++; return map }
            while (true) {
                ws()
                val key = str()
                expect(':')
                map[key] = value()
                ws()
                if (s[i++] == '}') return map
                require(s[i - 1] == ',') { "expected ',' or '}' at ${i - 1}" }
            }
        }

        private fun arr(): List<Any?> {
            val list = ArrayList<Any?>()
            expect('['); ws()
            if (s[i] == ']') { i++; return list }
            while (true) {
                list.add(value())
                ws()
                if (s[i++] == ']') return list
                require(s[i - 1] == ',') { "expected ',' or ']' at ${i - 1}" }
            }
        }

        private fun str(): String {
            expect('"')
            val sb = StringBuilder()
            while (true) {
                // Unlike standard JSON, an escape letter other than n, r, t, b, f or u is not
                // rejected: the character after the backslash is kept as it stands, so \q reads as
                // q.
                val c = s[i++]
                when (c) {
                    '"' -> return sb.toString()
                    '\\' -> when (val e = s[i++]) {
                        'n' -> sb.append('\n')
                        'r' -> sb.append('\r')
                        't' -> sb.append('\t')
                        'b' -> sb.append('\b')
                        'f' -> sb.append('\u000c')
                        'u' -> { sb.append(s.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                        else -> sb.append(e)
                    }
                    else -> sb.append(c)
                }
            }
        }

        /**
         * Unlike standard JSON, any run of signs, digits, dots and exponent letters is taken in. A
         * leading plus passes, since Long and Double parsing accept one, so +5 reads as 5.
         */
        private fun num(): Number {
            val start = i
            while (i < s.length && s[i] in "+-0123456789.eE") i++
            val t = s.substring(start, i)
            require(t.isNotEmpty()) { "unexpected '${s[i]}' at $i" }
            return if (t.any { it in ".eE" }) t.toDouble() else t.toLong()
        }
    }
}
