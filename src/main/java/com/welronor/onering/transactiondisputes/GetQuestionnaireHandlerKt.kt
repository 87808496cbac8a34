/*
 * Turns the questionnaire response body into the list GetQuestionnaireHandler returns, building
 * one QuestionnaireTransaction per response transaction in the same order. A single extension
 * function walks the nested response (credit-issued transactions, questions, answers, answer
 * options, alerts, errors) and copies values across without checking them. The only value it
 * interprets is fieldType, which it matches against FieldType constants.
 */
package com.welronor.onering.transactiondisputes

/**
 * Nested lists reached through safe calls, such as regular and pending transactions, answers,
 * answer options and business errors, become null when absent, not empty. The transactions list
 * and each questionnaire list are mapped without safe calls. An empty transactions list gives an
 * empty result.
 */
fun GetQuestionnaireTransactionResponseBody.toQuestionnaireTransaction(): List<QuestionnaireTransaction> {
    // FieldType matches only an exact constant name, case included. Any other fieldType string
    // maps to null and does not fail the conversion. A null fieldType stays null.
    return this.transactions.map {
        // CreditIssuedTransactions, QuestionAlert and QuestionnaireError are always built, so a
        // missing source gives a wrapper whose fields are all null. The error is read from the
        // enclosing transaction, not from the question. Every QuestionnaireData of one transaction
        // therefore carries its own copy of the same error: a transaction with three questions and
        // error code "X" gives three QuestionnaireError objects with code "X". A transaction with
        // an empty questionnaire list has nowhere to carry its error, so the error does not appear
        // in the result.
        QuestionnaireTransaction(
            status = it.status,
            operationId = it.operationId,
            creditIssuedTransactions = QuestionnaireTransaction.CreditIssuedTransactions(
                regularTransactions = it.creditIssuedTransactions?.regularTransactions?.map{ regularTransaction ->
                    QuestionnaireTransaction.CreditIssuedTransactions.RegularTransaction(
                        id = regularTransaction.id,
                        transactionCode = regularTransaction.transactionCode,
                        date = regularTransaction.date,
                        amount = regularTransaction.amount,
                        transactionDescription = regularTransaction.transactionDescription,
                        merchantName = regularTransaction.merchantName
                    )
                },
                pendingTransactions = it.creditIssuedTransactions?.pendingTransactions?.map{ pendingTransactions->
                    QuestionnaireTransaction.CreditIssuedTransactions.PendingTransaction(
                        id = pendingTransactions.id,
                        transactionCode = pendingTransactions.transactionCode,
                        date = pendingTransactions.date,
                        amount = pendingTransactions.amount,
                        transactionDescription = pendingTransactions.transactionDescription,
                        merchantName = pendingTransactions.merchantName
                    )
                }
            ),
            questionnaire = it.questionnaire.map{  questionnaire ->
                QuestionnaireTransaction.QuestionnaireData(
                    id = questionnaire.id,
                    questionText = questionnaire.questionText,
                    answers = questionnaire.answers?.map { answers ->
                        QuestionnaireTransaction.QuestionnaireData.AnswerData(
                            placeHolder = answers.placeHolder,
                            fieldType = answers.fieldType?.let { fieldType ->
                                FieldType.values().firstOrNull { candidate -> candidate.name == fieldType }
                            },
                            type = answers.type,
                            isEligibleForPartialAmount = answers.isEligibleForPartialAmount,
                            startDate = answers.startDate,
                            endDate = answers.endDate,
                            excludedDates = answers.excludedDates,
                            answerOptions = answers.answerOptions?.map { answerOptions ->
                               QuestionnaireTransaction.QuestionnaireData.AnswerData.AnswerOptions(
                                   nextQuestionId = answerOptions.nextQuestionId,
                                   answerId = answerOptions.answerId,
                                   answerOption = answerOptions.answerOption,
                                   disputeReason = answerOptions.disputeReason,
                                   additionalContent = answerOptions.additionalContent,
                                   script = answerOptions.script,
                                   metaData = answerOptions.metaData
                                )
                            }
                        )
                    },
                    questionAlert = QuestionnaireTransaction.QuestionnaireData.QuestionAlert(
                        helperText = questionnaire.questionAlert?.helperText,
                        alertType = questionnaire.questionAlert?.alertType
                    ),
                    error = QuestionnaireTransaction.QuestionnaireData.QuestionnaireError(
                        code = it.error?.code,
                        message = it.error?.message,
                        businessError = it.error?.businessError?.map{ businessError ->
                            QuestionnaireTransaction.QuestionnaireData.QuestionnaireError.BusinessError(
                                code = businessError.code,
                                message = businessError.message
                            )
                        }
                    )
                )
            }
        )
    }
}
