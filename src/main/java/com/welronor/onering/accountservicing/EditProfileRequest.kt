/*
 * Validates a profile edit request as it is built. Each nested data class checks its own fields in
 * its init block and throws IllegalArgumentException quoting the bad value, so any instance that
 * exists has passed its checks. The outer request needs a non-blank account id. Nullable profile
 * fields are skipped when null, while the required MailingAddress fields are always checked. The
 * companion's validate functions are shared by the nested classes' init blocks.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class EditProfileRequest(
    val accountId: AccountId,
    val accountIdType: AccountIdType?,
    val profile: Profile?
) {
    init {
        // require throws IllegalArgumentException, so an id of only spaces is rejected the same
        // way as an empty one.
        require(accountId.value.isNotBlank()) { "Invalid AccountId.value: ''" }
    }

    data class Profile(
        val annualNetIncome: String?,
        val email: String?,
        val mailingAddress: MailingAddress?,
        val phoneInfo: List<PhoneInfo>?
    ) {
        init {
            if (annualNetIncome != null && !validateAnnualNetIncome(annualNetIncome)) {
                "Invalid Annual Net Income : $annualNetIncome".let {
                    throw IllegalArgumentException(it)
                }
            }
            if (email != null && !validateEmail(email)) {
                "Invalid Email Address : $email".let {
                    throw IllegalArgumentException(it)
                }
            }
        }

        companion object {
            /**
             * Allows at most seven digits: "1234567" passes and "12345678" fails. An empty string
             * also passes, since its length is 0 and all is true on no characters.
             */
            fun validateAnnualNetIncome(value: String) = value.length <= 7 && value.all { it.isDigit() }

            // Needs a local part before '@' and a '.' that is neither right after '@' nor the last character.
            fun validateEmail(value: String): Boolean {
                val index1: Int = value.indexOf("@")
                val index2: Int = value.indexOf(".", index1 + 1)
                return index1 > 0 && index2 > index1 + 1 && index2 < value.length - 1 && value.isNotBlank()
            }

            fun validateAddress(value: String) = value.length <= 55 && value.isNotBlank()

            fun validateCity(value: String) = value.length <= 45 && value.isNotBlank()

            fun validateState(value: String) = value.length <= 2 && value.isNotBlank()

            /**
             * Any length from one to nine digits passes, so both "12345" and "123456789" are
             * accepted.
             */
            fun validateZipCode(value: String) = value.length <= 9 && value.isNotBlank() && value.all { it.isDigit() }

            /**
             * Exactly ten digits are required, so the isNotBlank check adds nothing beyond the
             * length and digit checks.
             */
            fun validateContactNumber(value: String): Boolean = value.length == 10 && value.all { it.isDigit() } && value.isNotBlank()
        }

        data class MailingAddress(
            val addressLine1: String,
            val addressLine2: String?,
            val city: String,
            val state: String,
            val zipCode: String
        ) {
            /**
             * Checks run in this order, so only the first failing field is reported. addressLine2
             * is checked last and only when it is non-null.
             */
            init {
                if (!validateAddress(addressLine1)) {
                    "Invalid char length of Address Line 1 : $addressLine1".let {
                        throw IllegalArgumentException(it)
                    }
                }
                if (!validateCity(city)) {
                    "Invalid char length of City : $city".let {
                        throw IllegalArgumentException(it)
                    }
                }
                if (!validateState(state)) {
                    "Invalid char length of State : $state".let {
                        throw IllegalArgumentException(it)
                    }
                }
                if (!validateZipCode(zipCode)) {
                    "Invalid char length of Zip Code : $zipCode".let {
                        throw IllegalArgumentException(it)
                    }
                }
                if (addressLine2 != null && !validateAddress(addressLine2)) {
                    "Invalid char length of Address Line 2 : $addressLine2".let {
                        throw IllegalArgumentException(it)
                    }
                }
            }
        }

        data class PhoneInfo(
            val contactType: PhoneContactType,
            val contactNumber: String?
        ) {
            init {
                // A null number skips validation, so a PhoneInfo may carry only a contact type.
                if (contactNumber != null && !validateContactNumber(contactNumber)) {
                    "Invalid char length of Phone Number : $contactNumber".let {
                        throw IllegalArgumentException(it)
                    }
                }
            }

            enum class PhoneContactType(val value: String) {
                HOME("HOME"),
                BUSINESS("BUSINESS"),
                MOBILE("MOBILE")
            }

        }
    }
}
