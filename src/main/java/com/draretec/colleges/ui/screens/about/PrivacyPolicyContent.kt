/*
 * Renders an Arabic-language privacy policy as a single composable that a caller embeds and closes
 * through the onDismiss callback. An outer column stacks a fixed top app bar above a second column
 * that scrolls vertically, so only the policy body moves while the bar's title and close button
 * stay in place. The body is a header with a large title and a last-updated line, followed by a
 * fixed sequence of PolicySection calls, each given a title and a multi-line string. Every raw
 * string passes through trimIndent, which strips the shared leading indentation and the blank
 * first and last lines but keeps the two extra spaces before each dash sub-item. Every colour set
 * in this function comes from the colorScheme argument, while PolicySection receives no scheme,
 * and the only state held here is the scroll position remembered inside the body column.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content-only Privacy Policy component - designed to be embedded in Column layouts.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyContent(colorScheme: ColorScheme, onDismiss: () -> Unit) {
    // The outer column fills the available size and paints the scheme background. It places the
    // app bar first, so the scroll container after it is measured against the height that remains
    // below the bar, which is why the bar never scrolls away. Arrangement.Top and Alignment.Start
    // keep the children at the top and at the start edge, which is the right side when the layout
    // direction is right-to-left. Further down, WindowInsets(left = 0.dp) leaves every side at
    // zero, so the bar adds no status-bar padding, and any such spacing has to come from the
    // layout that embeds this content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top App Bar
        TopAppBar(
            title = {
                Text(
                    "سياسة الخصوصية",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
            },
            navigationIcon = {
                IconButton(onClick = onDismiss) {
                    // The icon only forwards clicks through IconButton to onDismiss. The component
                    // never hides itself, so the caller must take it out of composition inside
                    // that callback. The filled ArrowForward vector is not auto-mirrored, so it
                    // points right in every layout direction, which reads as a back arrow when the
                    // layout is right-to-left. The explicit tint repeats the onSurface colour that
                    // navigationIconContentColor gives the bar, so changing one without the other
                    // leaves the icon and the bar's setting out of step. The contentDescription
                    // string is what screen readers announce for this button.
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "إغلاق",
                        tint = colorScheme.onSurface
                    )
                }
            },
            windowInsets = WindowInsets(left = 0.dp),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = colorScheme.surface,
                navigationIconContentColor = colorScheme.onSurface,
                titleContentColor = colorScheme.onSurface
            )
        )

        // Scrollable content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(colorScheme.background)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // This large heading repeats the app bar title. It scrolls away with the content,
                // while the bar keeps the title visible. If the two titles should stay in sync,
                // change both strings together.
                Text(
                    "سياسة الخصوصية",
                    color = colorScheme.onSurface,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                // The date in this line is a plain literal that nothing computes. The policy's
                // changes section tells readers that this line is updated when the policy changes,
                // so it has to be edited by hand along with any change to the section texts. It
                // renders at 14sp in onSurfaceVariant, smaller than the 28sp onSurface title above
                // it. The header column places the two 12dp apart, and the outer body column then
                // adds its 24dp gap before the first section.
                Text(
                    "آخر تحديث: يناير 2025",
                    color = colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }

            // Introduction
            PolicySection(
                title = "مقدمة",
                content = "نحن في معهد الواحة نلتزم بحماية خصوصيتك وبياناتك الشخصية. توضح هذه السياسة كيفية جمع واستخدام وحماية معلوماتك عند استخدام تطبيقنا."
            )

            // Data Collection
            PolicySection(
                title = "البيانات التي نجمعها",
                content = """
                    نجمع الأنواع التالية من البيانات:
                    
                    • البيانات الشخصية:
                      - الاسم الكامل
                      - اسم المستخدم
                      - البريد الإلكتروني
                      - الصورة الشخصية (اختياري)
                      - الباركود/معرف الطالب
                    
                    • بيانات الجلسة:
                      - معرف الجلسة (Session ID)
                      - معلومات تسجيل الدخول
                    
                    • بيانات الاستخدام:
                      - سجلات الوصول
                      - الملفات المحملة
                      - الإحصائيات الأكاديمية
                """.trimIndent()
            )

            // How We Use Data
            PolicySection(
                title = "كيف نستخدم بياناتك",
                content = """
                    نستخدم بياناتك للأغراض التالية:
                    
                    • تقديم الخدمات التعليمية والأكاديمية
                    • إدارة الحضور والغياب
                    • توفير المحتوى التعليمي (الكتب والملازم)
                    • التواصل معك بشأن خدمات التطبيق
                    • تحسين تجربة المستخدم
                    • ضمان أمان التطبيق ومنع الاحتيال
                """.trimIndent()
            )

            // Data Storage
            PolicySection(
                title = "تخزين البيانات",
                content = """
                    • يتم تخزين بياناتك على خوادم آمنة في العراق
                    • نستخدم تشفير SSL/TLS لحماية البيانات أثناء النقل
                    • كلمات المرور مشفرة باستخدام تقنيات التشفير الآمنة
                    • نحتفظ ببياناتك طالما كان حسابك نشطاً
                """.trimIndent()
            )

            // Data Retention
            PolicySection(
                title = "فترة الاحتفاظ بالبيانات",
                content = """
                    نحتفظ ببياناتك للأغراض التالية:
                    
                    • البيانات الشخصية:
                      - نحتفظ ببياناتك الشخصية طالما كان حسابك نشطاً
                      - بعد حذف الحساب، يتم حذف جميع بياناتك الشخصية فوراً
                      - السجلات التاريخية (الحضور، الإحصائيات) قد تبقى للأغراض الإدارية والتاريخية
                    
                    • بيانات الجلسة:
                      - نحتفظ بمعرفات الجلسة (Session IDs) لمدة 30 يوماً بعد آخر نشاط
                      - بعد انتهاء هذه الفترة، يتم حذف بيانات الجلسة تلقائياً
                    
                    • بيانات الاستخدام:
                      - نحتفظ بسجلات الوصول لمدة سنة واحدة
                      - بعد انتهاء هذه الفترة، يتم حذف السجلات تلقائياً
                    
                    • الملفات المحملة:
                      - الملفات التي تحملها من المكتبة تُحفظ محلياً على جهازك
                      - نحن لا نحتفظ بنسخ من الملفات المحملة على خوادمنا
                    
                    ملاحظة: في حالة طلب حذف حسابك، سيتم حذف جميع بياناتك الشخصية فوراً. السجلات التاريخية قد تبقى للأغراض الإدارية والتاريخية فقط.
                """.trimIndent()
            )

            // Data Sharing
            PolicySection(
                title = "مشاركة البيانات",
                content = """
                    • لا نبيع بياناتك الشخصية لأي طرف ثالث
                    • قد نشارك بياناتك مع:
                      - الجامعات والمؤسسات التعليمية المرتبطة بحسابك
                      - المدرسين والمسؤولين الأكاديميين (لأغراض تعليمية فقط)
                    • قد نشارك بيانات مجمعة وغير قابلة للتعريف لأغراض إحصائية
                """.trimIndent()
            )

            // Your Rights
            PolicySection(
                title = "حقوقك",
                content = """
                    لديك الحق في:
                    
                    • الوصول إلى بياناتك الشخصية
                    • تصحيح البيانات غير الصحيحة
                    • حذف حسابك وبياناتك
                    • سحب الموافقة على معالجة بياناتك
                    • طلب نسخة من بياناتك
                    
                    للقيام بأي من هذه الإجراءات، يرجى التواصل معنا عبر:
                    • البريد الإلكتروني: support@colleges.example
                    • الهاتف: +9640000000000
                """.trimIndent()
            )

            // Account Deletion
            PolicySection(
                title = "حذف الحساب",
                content = """
                    يمكنك حذف حسابك مباشرة من داخل التطبيق:
                    
                    خطوات حذف الحساب:
                    • افتح التطبيق
                    • انتقل إلى "الملف الشخصي"
                    • اضغط على "الإعدادات"
                    • اختر "حذف الحساب"
                    • أكد الحذف عبر 3 رسائل تأكيد
                    
                    ملاحظات مهمة:
                    • حذف الحساب متاح فقط للطلاب الخارجيين الذين أنشأوا حساباتهم بأنفسهم
                    • عند حذف حسابك، سيتم حذف:
                      - حسابك الشخصي من قاعدة البيانات
                      - جميع بياناتك الشخصية (الاسم، البريد الإلكتروني، الصورة، إلخ)
                      - جميع المعلومات المرتبطة بحسابك
                    
                    البيانات التي تبقى (لأغراض إدارية وتاريخية):
                    • السجلات التاريخية للحضور (للمحافظة على السجلات الأكاديمية)
                    • السجلات الإدارية المرتبطة بالجامعة
                    
                    معلومات إضافية:
                    • الحذف فوري ولا يمكن التراجع عنه
                    • بعد الحذف، لن تتمكن من الوصول إلى حسابك أو استرجاع بياناتك
                    • إذا كنت طالباً جامعياً عادياً (حسابك أنشأته الإدارة)، يرجى التواصل مع إدارة الجامعة لحذف حسابك
                """.trimIndent()
            )

            // Security
            PolicySection(
                title = "الأمان",
                content = """
                    نتخذ إجراءات أمنية متعددة لحماية بياناتك:
                    
                    • تشفير البيانات أثناء النقل والتخزين
                    • استخدام كلمات مرور قوية
                    • مراقبة الوصول إلى البيانات
                    • تحديثات أمنية منتظمة
                    • نسخ احتياطية آمنة
                """.trimIndent()
            )

            // Cookies
            PolicySection(
                title = "ملفات تعريف الارتباط (Cookies)",
                content = """
                    نستخدم ملفات تعريف الارتباط (Cookies) وملفات التخزين المحلية (Local Storage) ل:
                    
                    • الحفاظ على جلسة تسجيل الدخول
                    • حفظ تفضيلات المستخدم
                    • تحسين أداء التطبيق
                    
                    يمكنك إدارة هذه الملفات من إعدادات المتصفح أو التطبيق.
                """.trimIndent()
            )

            // Third-party Services
            PolicySection(
                title = "خدمات الطرف الثالث",
                content = """
                    قد نستخدم خدمات من أطراف ثالثة مثل:
                    
                    • Google Sign-In: لتسجيل الدخول عبر Google
                      - نستخدم Google Sign-In SDK لتوفير تسجيل دخول سهل وآمن
                      - عند استخدام Google Sign-In، يتم إرسال معلومات تسجيل الدخول فقط إلى Google
                      - لا نشارك أي بيانات شخصية أخرى مع Google
                      - يمكنك مراجعة سياسة خصوصية Google على: https://policies.google.com/privacy
                    
                    • Apple Sign-In: لتسجيل الدخول عبر Apple
                      - نستخدم Apple Sign-In لتوفير تسجيل دخول آمن ومحمي
                      - عند استخدام Apple Sign-In، يتم إرسال معلومات تسجيل الدخول فقط إلى Apple
                      - لا نشارك أي بيانات شخصية أخرى مع Apple
                      - يمكنك مراجعة سياسة خصوصية Apple على: https://www.apple.com/privacy/
                    
                    ملاحظة: هذه الخدمات لها سياسات خصوصية خاصة بها. ننصحك بمراجعتها قبل الاستخدام.
                """.trimIndent()
            )

            // Children's Privacy
            PolicySection(
                title = "خصوصية الأطفال",
                content = """
                    التطبيق مخصص للطلاب الجامعيين (18+ عاماً). لا نجمع بيانات عن الأطفال دون سن 18 عاماً عن قصد.
                """.trimIndent()
            )

            // Changes to Policy
            PolicySection(
                title = "تغييرات على السياسة",
                content = """
                    قد نحدث هذه السياسة من وقت لآخر. سنقوم بإشعارك بأي تغييرات جوهرية عبر:
                    
                    • إشعار في التطبيق
                    • البريد الإلكتروني
                    • تحديث تاريخ "آخر تحديث" في أعلى هذه الصفحة
                    
                    ننصحك بمراجعة هذه السياسة بانتظام.
                """.trimIndent()
            )

            // Contact
            PolicySection(
                title = "اتصل بنا",
                content = """
                    إذا كان لديك أي أسئلة حول سياسة الخصوصية، يرجى التواصل معنا:
                    
                    • البريد الإلكتروني: support@colleges.example
                    • الهاتف: +9640000000000
                    • الموقع: https://colleges.example
                """.trimIndent()
            )

            // The spacer is one more child of the spacedBy(24.dp) body column. The space below the
            // last section's text is therefore 24dp of arrangement gap, plus 50dp of spacer, plus
            // the 20dp bottom padding, for 94dp in total. Because the padding modifier comes after
            // verticalScroll, that padding sits inside the scrolled content rather than around the
            // viewport, so all 94dp scroll into view with the final section. Without the spacer
            // only the 20dp padding would remain, since spacedBy adds no gap after the last child.
            Spacer(Modifier.height(50.dp))
        }
    }
}
