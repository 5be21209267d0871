/*
 * Shows the terms of service as a full-screen dialog laid out right to left, built from hard-coded
 * Arabic text. TermsOfServiceScreen forces right-to-left direction, opens a Dialog and stacks a
 * close bar above a scrolling column of PolicySection cards. PolicySection draws one titled card
 * with a plain-text body. The only state is the remembered scroll position. Closing only calls
 * onDismiss, so the caller must stop composing this screen for the dialog to go away.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The opt-in is required because Material3 marks TopAppBar and its defaults as experimental API.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun TermsOfServiceScreen(
    onDismiss: () -> Unit
) {
    // The scheme is read once from the current theme, so every colour below follows light or dark
    // mode. No colour is hard-coded.
    val colorScheme = MaterialTheme.colorScheme
    
    // The direction is set around the Dialog, not inside it, so the dialog window and its content
    // both inherit right to left. Every Alignment.Start and the navigation icon slot then resolve
    // to the right edge, whatever the device locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Back press, outside tap and the close button all route to the same onDismiss. Turning
        // off usePlatformDefaultWidth lets fillMaxSize span the whole window width instead of the
        // platform's narrower default dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // The Surface fills the dialog window and paints the theme background, so nothing
            // behind the dialog shows through.
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = colorScheme.background
            ) {
                // The outer Column does not scroll, which keeps the top bar pinned while only the
                // inner column moves.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorScheme.background)
                ) {
                    // The title slot is left empty because the large heading lives in the
                    // scrolling content and scrolls away with it. WindowInsets(0.dp) stops the bar
                    // from adding system-bar padding inside the dialog window.
                    TopAppBar(
                        title = {},
                        navigationIcon = {
                            IconButton(onClick = onDismiss) {
                                // The content description is in the same language as the screen,
                                // so screen readers announce the button in Arabic.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "إغلاق",
                                    tint = colorScheme.onSurface
                                )
                            }
                        },
                        windowInsets = WindowInsets(0.dp),
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = colorScheme.surface,
                            navigationIconContentColor = colorScheme.onSurface,
                            titleContentColor = colorScheme.onSurface
                        )
                    )
                    
                    // Modifier order matters here. Scrolling comes before padding, so the 20dp
                    // padding scrolls with the text. Background comes before padding, so it also
                    // covers the padded edge. spacedBy(24.dp) puts a fixed gap between the header
                    // and every section card. Each section body is one string, where bullets are
                    // literal characters and blank lines come from doubled newline escapes.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .background(colorScheme.background)
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // Header
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // The heading is a plain bold Text, not a TopAppBar title, and it
                            // aligns to the start edge, which is the right side here.
                            Text(
                                text = "شروط الخدمة",
                                color = colorScheme.onSurface,
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The last-updated line is literal text. Nothing ties it to the
                            // section contents, so it must be edited by hand whenever the terms
                            // change.
                            Text(
                                text = "آخر تحديث: يناير 2025",
                                color = colorScheme.onSurfaceVariant,
                                fontSize = 14.sp
                            )
                        }
                        
                        // Introduction
                        PolicySection(
                            title = "مقدمة",
                            content = "مرحباً بك في أكاديمية المثال. باستخدامك لهذا التطبيق، فإنك توافق على الالتزام بهذه الشروط والأحكام. يرجى قراءتها بعناية."
                        )
                        
                        // Acceptance
                        PolicySection(
                            title = "قبول الشروط",
                            content = "• باستخدام التطبيق، فإنك تقر بأنك قرأت وفهمت هذه الشروط\n• إذا كنت دون سن 18 عاماً، يجب أن تحصل على موافقة ولي الأمر\n• إذا كنت لا توافق على هذه الشروط، يرجى عدم استخدام التطبيق"
                        )
                        
                        // Account
                        PolicySection(
                            title = "إنشاء الحساب",
                            content = "عند إنشاء حساب:\n\n" +
                                    "• يجب أن تكون المعلومات المقدمة صحيحة ودقيقة\n" +
                                    "• يجب أن تحافظ على سرية معلومات تسجيل الدخول\n" +
                                    "• أنت مسؤول عن جميع الأنشطة التي تتم من خلال حسابك\n" +
                                    "• يجب إبلاغنا فوراً عن أي استخدام غير مصرح به\n" +
                                    "• يحظر مشاركة حسابك مع أشخاص آخرين"
                        )
                        
                        // User Responsibilities
                        PolicySection(
                            title = "مسؤوليات المستخدم",
                            content = "أنت توافق على:\n\n" +
                                    "• استخدام التطبيق للأغراض التعليمية والأكاديمية فقط\n" +
                                    "• عدم استخدام التطبيق لأي نشاط غير قانوني\n" +
                                    "• عدم محاولة اختراق أو إلحاق الضرر بالخوادم\n" +
                                    "• عدم نسخ أو توزيع المحتوى التعليمي بدون إذن\n" +
                                    "• احترام حقوق الملكية الفكرية\n" +
                                    "• عدم إرسال محتوى مسيء أو غير لائق"
                        )
                        
                        // Prohibited Activities
                        PolicySection(
                            title = "الأنشطة المحظورة",
                            content = "يحظر عليك:\n\n" +
                                    "• محاولة الوصول غير المصرح به إلى حسابات أخرى\n" +
                                    "• استخدام برامج أو أدوات تلقائية للوصول إلى التطبيق\n" +
                                    "• محاولة تعطيل أو إلحاق الضرر بأمان التطبيق\n" +
                                    "• نشر معلومات كاذبة أو مضللة\n" +
                                    "• إزعاج أو مضايقة المستخدمين الآخرين\n" +
                                    "• استخدام التطبيق لأغراض تجارية غير مصرح بها"
                        )
                        
                        // Content Ownership
                        PolicySection(
                            title = "ملكية المحتوى",
                            content = "• جميع حقوق المحتوى التعليمي محفوظة للجامعات والمؤسسات التعليمية\n" +
                                    "• المحتوى المرفوع من قبل المستخدمين يبقى ملكاً لهم\n" +
                                    "• بتحميل المحتوى، تمنحنا ترخيصاً لعرضه في التطبيق\n" +
                                    "• يحظر نسخ أو توزيع المحتوى بدون إذن صريح"
                        )
                        
                        // Service Availability
                        PolicySection(
                            title = "توفر الخدمة",
                            content = "• نسعى لتوفير الخدمة على مدار الساعة، لكن قد تحدث انقطاعات\n" +
                                    "• لا نضمن توفر الخدمة بنسبة 100%\n" +
                                    "• قد نقوم بإيقاف الخدمة مؤقتاً للصيانة\n" +
                                    "• نحتفظ بالحق في تعديل أو إيقاف الخدمة في أي وقت"
                        )
                        
                        // Termination
                        PolicySection(
                            title = "إيقاف الحساب",
                            content = "قد نقوم بإيقاف أو حذف حسابك في الحالات التالية:\n\n" +
                                    "• انتهاك شروط الخدمة\n" +
                                    "• نشاط مشبوه أو احتيالي\n" +
                                    "• عدم استخدام الحساب لفترة طويلة\n" +
                                    "• طلب من المؤسسة التعليمية المرتبطة\n\n" +
                                    "يمكنك أيضاً حذف حسابك في أي وقت من إعدادات التطبيق."
                        )
                        
                        // Disclaimer
                        PolicySection(
                            title = "تحديد المسؤولية",
                            content = "• التطبيق يوفر \"كما هو\" بدون ضمانات صريحة أو ضمنية\n" +
                                    "• لا نتحمل مسؤولية أي أضرار ناتجة عن استخدام التطبيق\n" +
                                    "• لا نضمن دقة أو اكتمال المعلومات المعروضة\n" +
                                    "• المستخدم يتحمل مسؤولية استخدامه للمحتوى التعليمي"
                        )
                        
                        // Intellectual Property
                        PolicySection(
                            title = "الملكية الفكرية",
                            content = "• جميع حقوق التطبيق والعلامات التجارية محفوظة\n" +
                                    "• التصميم والواجهة ملك لنا\n" +
                                    "• يحظر نسخ أو تعديل التطبيق بدون إذن\n" +
                                    "• أي انتهاك للملكية الفكرية قد يؤدي إلى إجراءات قانونية"
                        )
                        
                        // Changes to Terms
                        PolicySection(
                            title = "تعديلات على الشروط",
                            content = "• قد نحدث هذه الشروط من وقت لآخر\n" +
                                    "• سنقوم بإشعارك بأي تغييرات جوهرية\n" +
                                    "• استمرار استخدامك للتطبيق بعد التعديلات يعني موافقتك عليها\n" +
                                    "• ننصحك بمراجعة الشروط بانتظام"
                        )
                        
                        // Governing Law
                        PolicySection(
                            title = "القانون الحاكم",
                            content = "• هذه الشروط تحكمها قوانين جمهورية العراق\n" +
                                    "• أي نزاع سيتم حله وفقاً للقوانين العراقية\n" +
                                    "• المحاكم العراقية هي المختصة في حل أي نزاعات"
                        )
                        
                        // Contact
                        PolicySection(
                            title = "اتصل بنا",
                            content = "إذا كان لديك أي أسئلة حول شروط الخدمة، يرجى التواصل معنا:\n\n" +
                                    "• البريد الإلكتروني: support@colleges-app.example\n" +
                                    "• الهاتف: +9647700000000\n" +
                                    "• الموقع: https://colleges-app.example"
                        )
                        
                        // The Spacer adds room below the last card. With the 24dp arrangement gap
                        // before it and the 20dp padding after it, the end of the content sits
                        // 94dp below the last card's bottom edge.
                        Spacer(modifier = Modifier.height(50.dp))
                    }
                }
            }
        }
    }
}

/**
 * Renders one titled block of text inside a rounded, flat card. It is internal so other screens in
 * the module can reuse the same look. The content is shown as-is, with no markup parsing, so any
 * bullets or line breaks must already be in the string. It sets no layout direction of its own and
 * follows whatever direction the caller provides.
 */
@Composable
internal fun PolicySection(
    title: String,
    content: String
) {
    // Colours come from the theme at the call site, so the cards match the surrounding screen.
    val colorScheme = MaterialTheme.colorScheme
    
    // The border is drawn through a modifier with the same 16dp rounded shape as the card, so the
    // outline follows the corners. The outline colour at 10% alpha keeps it faint. Elevation is
    // zero, so this border and the surface colour are the only things separating the card from the
    // background.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = colorScheme.outline.copy(alpha = 0.1f),
                shape = RoundedCornerShape(16.dp)
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The 20dp inner padding matches the screen's outer padding. Start alignment resolves to
        // the right edge when the caller provides right-to-left direction.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The title at 18sp bold stays visually above the body text but below the 28sp page
            // heading.
            Text(
                text = title,
                color = colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // A 24sp line height on 14sp text adds space between wrapped lines and between the
            // separate bullet lines of the body string. The muted onSurfaceVariant colour sets the
            // body apart from the title.
            Text(
                text = content,
                color = colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 24.sp
            )
        }
    }
}
