package velmeria.vault.mobile.ui.field

import android.content.Context
import android.util.Patterns
import com.velmeria.vault.mobile.limited.R
import functional.Either
import strings.splitValues
import java.time.LocalDate

/** Checks a field's value: Left is the error to show, Right a valid value. */
fun interface Validator {
    fun validate(value: String): Either<String, Unit>

    /** A field's base validator: required, or none. */
    class Factory(val context: Context) {
        fun create(required: Boolean): Validator =
            if (required) RequiredFieldValidator(context.getString(R.string.validation_error_required_field), true) else NoOpValidator
    }
}

private val valid = Either.Right(Unit)

object NoOpValidator : Validator {
    override fun validate(value: String) = valid
}

/** The first error of [validators], in order. */
class CompositeValidator(private vararg val validators: Validator) : Validator {
    override fun validate(value: String) =
        validators.map { it.validate(value) }.firstOrNull { it is Either.Left } ?: valid
}

/** Fails with [message] when the value is blank; a blank value passes every other validator, so that optional fields may stay empty. */
class RequiredFieldValidator(private val message: String, private val required: Boolean) : Validator {
    override fun validate(value: String) = if (required && value.isBlank()) Either.Left(message) else valid
}

/** Fails with [message] when a non-blank value, or one of its joined values, breaks [rule]. */
open class RuleValidator(private val message: String, private val rule: (String) -> Boolean) : Validator {
    override fun validate(value: String) =
        if (value.isBlank() || value.splitValues().all { it.isBlank() || rule(it.trim()) }) valid else Either.Left(message)
}

/** At least [min] characters, the text taken whole. */
class MinLengthValidator(private val message: String, private val min: Int) : Validator {
    override fun validate(value: String) = if (value.isBlank() || value.trim().length >= min) valid else Either.Left(message)
}

class NumberValidator(message: String) : RuleValidator(message, { it.toBigDecimalOrNull() != null })
class MaxLongValidator(message: String, max: Long) : RuleValidator(message, { it.toBigDecimalOrNull()?.let { n -> n <= max.toBigDecimal() } ?: true })
class MinIntValidator(message: String, min: Int) : RuleValidator(message, { it.toBigDecimalOrNull()?.let { n -> n >= min.toBigDecimal() } ?: true })

/** At most [scale] digits after the decimal point. */
class ScaleValidator(message: String, scale: Int) : RuleValidator(message, { it.toBigDecimalOrNull()?.let { n -> n.stripTrailingZeros().scale() <= scale } ?: true })

/** Whole numbers up to Int.MAX_VALUE (a days-within field's days). */
class MaxValueValidator(message: String) : RuleValidator(message, { it.toBigIntegerOrNull()?.let { n -> n <= Int.MAX_VALUE.toBigInteger() } ?: false })

/** Whole numbers from 0. */
class MinValueValidator(message: String) : RuleValidator(message, { it.toBigIntegerOrNull()?.let { n -> n.signum() >= 0 } ?: false })

class UrlValidator(message: String) : RuleValidator(message, { Patterns.WEB_URL.matcher(it).matches() })

/** A date range's start (yyyy-MM-dd) is not after its end. */
class DateRangeValidator(private val message: String) : Validator {
    override fun validate(value: String): Either<String, Unit> {
        val (start, end) = value.splitValues().map { runCatching { LocalDate.parse(it) }.getOrNull() } + listOf(null, null)
        return if (start != null && end != null && start.isAfter(end)) Either.Left(message) else valid
    }
}
